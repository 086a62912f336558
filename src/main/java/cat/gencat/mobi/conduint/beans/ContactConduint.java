package cat.gencat.mobi.conduint.beans;

import java.io.Serializable;

/**
 * A phone contact. photo holds the photo URI as text, or "" when the contact has none.
 * Ordered by name, ignoring case, so that contacts sharing a first letter stay together.
 */
public class ContactConduint implements Serializable, Comparable<ContactConduint>{

	/**
	 * Generated Serial Version Id.
	 */
	private static final long serialVersionUID = 1L;
	
	private String name;
	private String number;
	private String photo;
	private boolean selected;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	@Override
	public int compareTo(ContactConduint another) {
		return name.compareToIgnoreCase(another.getName());
	}

}

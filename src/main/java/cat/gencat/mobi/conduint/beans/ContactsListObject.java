/*
 * Serializable wrapper that carries a list of ContactConduint as one object; the list reference is
 * stored as given and stays null until set.
 */
package cat.gencat.mobi.conduint.beans;

import java.io.Serializable;
import java.util.List;

public class ContactsListObject implements Serializable{

	/**
	 * Generated Serial Version Id.
	 */
	private static final long serialVersionUID = 1L;
	
	private List<ContactConduint> contacts;

	public List<ContactConduint> getContacts() {
		return contacts;
	}

	public void setContacts(List<ContactConduint> contacts) {
		this.contacts = contacts;
	}
	

	
}

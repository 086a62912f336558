package cat.gencat.mobi.conduint.beans;

import java.io.Serializable;

/**
 * A call or SMS received while driving. type is DrivingService.STATE_CALL (0) or STATE_SMS (1);
 * date is the unpadded "d/m/yyyy" text and hour the "HH:mm" text of when it came in.
 */
public class Report implements Serializable{

	/**
	 * Generated Serial Version Id.
	 */
	private static final long serialVersionUID = 1L;
	
	private String number;
	private String name;
	private String photo;
	private int type;
	private String date;
	private String hour;
	private long timeinMillis;
	private boolean autoReply;
	/**
	 * True while the row is expanded in the reports list.
	 */
	private boolean deplegat;
	private boolean selected;
	
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getHour() {
		return hour;
	}
	public void setHour(String hour) {
		this.hour = hour;
	}
	public long getTimeinMillis() {
		return timeinMillis;
	}
	public void setTimeinMillis(long timeinMillis) {
		this.timeinMillis = timeinMillis;
	}
	public boolean isAutoReply() {
		return autoReply;
	}
	public void setAutoReply(boolean autoReply) {
		this.autoReply = autoReply;
	}
	public boolean isDeplegat() {
		return deplegat;
	}
	public void setDeplegat(boolean deplegat) {
		this.deplegat = deplegat;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}

package cat.gencat.mobi.conduint.beans;

import java.io.Serializable;

/**
 * A driving time in days, hours, minutes and seconds. Kept in the preferences as the total time
 * driven.
 */
public class TimeConduint implements Serializable{

	/**
	 * Generated Serial Version Id.
	 */
	private static final long serialVersionUID = 1L;
	
	private int days;
	private int hours;
	private int minutes;
	private int seconds;
	
	public int getDays() {
		return days;
	}
	public void setDays(int days) {
		this.days = days;
	}
	public int getHours() {
		return hours;
	}
	public void setHours(int hours) {
		this.hours = hours;
	}
	public int getMinutes() {
		return minutes;
	}
	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}
	public int getSeconds() {
		return seconds;
	}
	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

}

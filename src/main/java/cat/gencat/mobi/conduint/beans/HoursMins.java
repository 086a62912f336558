package cat.gencat.mobi.conduint.beans;

/**
 * A duration in hours and minutes.
 */
public class HoursMins {

	private int hours;
	private int mins;
	
	public int getHours() {
		return hours;
	}
	public void setHours(int hours) {
		this.hours = hours;
	}
	public int getMins() {
		return mins;
	}
	public void setMins(int mins) {
		this.mins = mins;
	}

}

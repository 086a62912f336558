package cat.gencat.mobi.conduint.beans;

/**
 * Driving time of one day, in hours and minutes.
 */
public class DayDrivingTime {

	private int hours;
	private int min;
	
	public int getHours() {
		return hours;
	}
	public void setHours(int hours) {
		this.hours = hours;
	}
	public int getMin() {
		return min;
	}
	public void setMin(int min) {
		this.min = min;
	}

}

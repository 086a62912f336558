package cat.gencat.mobi.conduint.beans;

/**
 * A month that has drivings. month is 1-based.
 */
public class MonthData {

	private int id;
	private int month;
	private int year;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}

}

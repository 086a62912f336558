package cat.gencat.mobi.conduint.beans;

/**
 * One stored drive. month is 1-based; hour and duration are kept as text; dayOfWeek is the
 * Calendar value (SUNDAY = 1 to SATURDAY = 7). totalTimeDay is the total of its day, set by
 * MonthAndDaysUtils.
 */
public class DrivingData {

	private int id;
	private int day;
	private int month;
	private int year;
	private String hour;
	private String duration;
	private int dayOfWeek;
	private boolean weekend;
	private boolean selected;
	private HoursMins totalTimeDay;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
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
	public String getHour() {
		return hour;
	}
	public void setHour(String hour) {
		this.hour = hour;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public int getDayOfWeek() {
		return dayOfWeek;
	}
	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}
	public boolean isWeekend() {
		return weekend;
	}
	public void setWeekend(boolean weekend) {
		this.weekend = weekend;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public HoursMins getTotalTimeDay() {
		return totalTimeDay;
	}
	public void setTotalTimeDay(HoursMins totalTimeDay) {
		this.totalTimeDay = totalTimeDay;
	}
	
	/**
	 * Unpadded "d/m/yyyy", the same text as DateUtilsConduint.getDayMounthYearFormatted.
	 */
	public String getDateFormatted() {
		return day + "/" + month + "/" + year;
	}

}

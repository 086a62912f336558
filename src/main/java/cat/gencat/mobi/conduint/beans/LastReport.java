package cat.gencat.mobi.conduint.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Summary of the last drive: date, start hour, duration text (time) and the reports received
 * during it, oldest first. reports stays null until the first addReport.
 */
public class LastReport implements Serializable{

	/**
	 * Generated Serial Version Id.
	 */
	private static final long serialVersionUID = 1L;
	
	private String date;
	private String hour;
	private String time;
	private List<Report> reports;
	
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
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public List<Report> getReports() {
		return reports;
	}
	
	/**
	 * Appends the report, so the newest one is always the last of the list.
	 */
	public void addReport(Report report) {
		if (reports == null) {
			reports = new ArrayList<>();
		}
		reports.add(report);
	}

}

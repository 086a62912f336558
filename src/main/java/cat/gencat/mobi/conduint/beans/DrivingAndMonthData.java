/*
 * Pairs a list of DrivingData with a list of MonthData so both can be returned or passed together;
 * either list stays null until its setter is called.
 */
package cat.gencat.mobi.conduint.beans;

import java.util.List;

public class DrivingAndMonthData {

	private List<DrivingData> drivingsList;
	private List<MonthData> monthsList;
	
	public List<DrivingData> getDrivingsList() {
		return drivingsList;
	}
	public void setDrivingsList(List<DrivingData> drivingsList) {
		this.drivingsList = drivingsList;
	}
	public List<MonthData> getMonthsList() {
		return monthsList;
	}
	public void setMonthsList(List<MonthData> monthsList) {
		this.monthsList = monthsList;
	}
	
}

/*
 * Groups the data for one month's view: the DrivingData list, a HashMap from Integer keys to
 * DayDrivingTime, and a total kept as a string. All three are null until set, and nothing here
 * keeps them consistent with each other.
 */
package cat.gencat.mobi.conduint.beans;

import java.util.HashMap;
import java.util.List;

public class DrivingsMonthObject {

	private List<DrivingData> drivingsList;
	private HashMap<Integer,DayDrivingTime> mapDays;
	private String total;
	
	
	public List<DrivingData> getDrivingsList() {
		return drivingsList;
	}
	public void setDrivingsList(List<DrivingData> drivingsList) {
		this.drivingsList = drivingsList;
	}
	public HashMap<Integer, DayDrivingTime> getMapDays() {
		return mapDays;
	}
	public void setMapDays(HashMap<Integer, DayDrivingTime> mapDays) {
		this.mapDays = mapDays;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	
	
}

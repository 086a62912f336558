/*
 * Builds DrivingData records and forwards driving storage calls to the DrivingsDAO singleton; this
 * class is itself a lazily created singleton. createDrivingData combines the date fields of a
 * Calendar with the hour and time of a LastReport. Deleting drivings first takes their time off
 * the general counter through ConfigurationBO, then removes the items.
 */
package cat.gencat.mobi.conduint.business;

import android.content.Context;

import cat.gencat.mobi.conduint.beans.DrivingData;
import cat.gencat.mobi.conduint.beans.LastReport;
import cat.gencat.mobi.conduint.dataaccess.DrivingsDAO;

import java.util.Calendar;
import java.util.List;

public class DrivingsBO {

	public static DrivingsBO drivingsBO;
	
	public static DrivingsBO getInstance(){
		if(drivingsBO == null)
			drivingsBO = new DrivingsBO();
		return drivingsBO;
	}
	
	public DrivingData createDrivingData(LastReport lastReport, Calendar reportDate){
		DrivingData drivingData = new DrivingData();
		drivingData.setDay(reportDate.get(Calendar.DAY_OF_MONTH));
		// The stored month is 1-based: a March date gives Calendar.MONTH 2 and is saved as 3.
		drivingData.setMonth(reportDate.get(Calendar.MONTH)+1); // Calendar.MONTH comença a 0.
		drivingData.setYear(reportDate.get(Calendar.YEAR));
		drivingData.setHour(lastReport.getHour());
		drivingData.setDuration(lastReport.getTime());
		int dayWeek = reportDate.get(Calendar.DAY_OF_WEEK);
		drivingData.setDayOfWeek(dayWeek);
		// dayOfWeek keeps Calendar's numbering, SUNDAY 1 through SATURDAY 7, and weekend is true
		// only for those two days.
		boolean isWeekend = (dayWeek == Calendar.SATURDAY) || (dayWeek == Calendar.SUNDAY);
		drivingData.setWeekend(isWeekend);
		return drivingData;
	}

	public void setDriving(Context context, DrivingData drivingData){
		DrivingsDAO.getInstance().setDriving(context,drivingData);
	}
	
	public List<DrivingData> getAllDrivings(Context context){
		return DrivingsDAO.getInstance().getAllDrivings(context);
	}
	
	public List<DrivingData> getDrivingsByMonthAndYearOrderDescendent(Context context, int month, int year){
		return DrivingsDAO.getInstance().getDrivingsByMonthAndYearOrderDescendent(context, month, year);
	}
	
	public List<DrivingData> getLastDrivings(Context context){
		return DrivingsDAO.getInstance().getLastDrivings(context);
	}
	
	/**
	 * The time is subtracted from the general counter first, then DrivingsDAO deletes the same
	 * list of drivings.
	 */
	public void deleteItemsAndGeneralCounter(Context context, List<DrivingData> drivingsToDelete){
		// Used to delete Items from Drivings List
		// Delete General Counter
		ConfigurationBO.getInstance().removeGeneralCounterItems(context, drivingsToDelete);
		DrivingsDAO.getInstance().deleteItems(context, drivingsToDelete);
	}
	
}

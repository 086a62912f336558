/*
 * Keeps the list of months that have drivings: a MonthData holds only month and year, taken from a
 * DrivingData or from given numbers. addMonth asks MonthsDAO whether the month exists and adds it
 * only if it does not, so the same month and year is not added twice through this path. Reading
 * and deleting forward to the MonthsDAO singleton.
 */
package cat.gencat.mobi.conduint.business;

import android.content.Context;

import cat.gencat.mobi.conduint.beans.DrivingData;
import cat.gencat.mobi.conduint.beans.MonthData;
import cat.gencat.mobi.conduint.dataaccess.MonthsDAO;

import java.util.List;

public class MonthsBO {

	public static MonthsBO monthsBO;
	
	public static MonthsBO getInstance(){
		if(monthsBO == null)
			monthsBO = new MonthsBO();
		return monthsBO;
	}
	
	public MonthData createMonthData(DrivingData drivingData){
		MonthData month = new MonthData();
		month.setMonth(drivingData.getMonth());
		month.setYear(drivingData.getYear());
		return month;
	}
	
	public void addMonth(Context context, MonthData data){
		boolean exists = MonthsDAO.getInstance().isExistsMonth(context, data);
		if(!exists)
			MonthsDAO.getInstance().addMonth(context, data);
	}
	
	public List<MonthData> getAllMonths(Context context){
		return MonthsDAO.getInstance().getAllMonths(context);
	}
	
	/**
	 * month is stored as given, so it has to use the same 1-based numbering that
	 * DrivingsBO.createDrivingData saves for it to match the stored entry.
	 */
	public void deleteMonthData(Context context, int month, int year){
		MonthData monthData = new MonthData();
		monthData.setMonth(month);
		monthData.setYear(year);
		MonthsDAO.getInstance().deleteMonthData(context, monthData);
	}
	
}

/*
 * Creates and stores Report entries and manages the saved LastReport, each call through a new
 * ReportDAO. createReport stamps a report with the current date, hour and time in milliseconds
 * from DateUtilsConduint, sets deplegat to false, and copies photo and name from the first contact
 * whose number matches. isLastReport and isLastReportInArray compare drivings with the stored
 * LastReport by formatted date and hour.
 */
package cat.gencat.mobi.conduint.business;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import cat.gencat.mobi.conduint.beans.ContactConduint;
import cat.gencat.mobi.conduint.beans.DrivingData;
import cat.gencat.mobi.conduint.beans.LastReport;
import cat.gencat.mobi.conduint.beans.Report;
import cat.gencat.mobi.conduint.dataaccess.ReportDAO;
import cat.gencat.mobi.conduint.utils.DateUtilsConduint;

import java.util.List;

public class ReportBO {

	private ReportDAO reportDAO;
	
	public List<Report> getAllReports(Context context){
		reportDAO = new ReportDAO();
		return reportDAO.getAllReports(context);
	}
	
	/**
	 * typeReport is stored as given; name and photo are not set when the contact list is null or
	 * empty or no number matches.
	 */
	public Report createReport(List<ContactConduint> contactsList, String number, int typeReport){
		Report report = new Report();
		report.setNumber(number);
		report.setType(typeReport); 
		report.setDate(DateUtilsConduint.getInstance().getDayMounthYearFormatted());
		report.setHour(DateUtilsConduint.getInstance().getHour());
		report.setTimeinMillis(DateUtilsConduint.getInstance().getTimeInMillis());
		report.setDeplegat(false);
		
		ContactConduint contactByNumber = this.getContactByPhoneNumber(contactsList, number);
		if(contactByNumber != null){
			report.setPhoto(contactByNumber.getPhoto());
			report.setName(contactByNumber.getName());
		}
		
		return report;
	}
	
	public void addNewReport(Context context, Report report){
		reportDAO = new ReportDAO();
		reportDAO.addNewReport(context, report);
	}
	
	public void removeReport(Context context, Report report){
		reportDAO = new ReportDAO();
		reportDAO.removeReport(context, report);
	}
	
	public void saveReportsList(Context context, List<Report> reportsList){
		reportDAO = new ReportDAO();
		reportDAO.saveReportsList(context, reportsList);
	}
	
	public void removeAllReports(Context context){
		reportDAO = new ReportDAO();
		reportDAO.removeAllReports(context);
	}
	
	private ContactConduint getContactByPhoneNumber(List<ContactConduint> contactsList, String number){
		if(contactsList != null && contactsList.size() != 0){
			for(ContactConduint contact : contactsList){
				// PhoneNumberUtils.compare tolerates formatting differences between numbers, so
				// differently written forms of one number can match; the first match in list order
				// is returned. A null or empty list gives null.
				if(PhoneNumberUtils.compare(number, contact.getNumber())){
					return contact;
				}
			}
		}
		return null;
	}
	
	public LastReport getLastReport(Context context){
		reportDAO = new ReportDAO();
		return reportDAO.getLastReport(context);
	}
	
	public List<Report> getLastReports(Context context){
		reportDAO = new ReportDAO();
		return reportDAO.getLastReports(context);
	}
	
	public void saveLastReport(Context context, LastReport lastReport){
		reportDAO = new ReportDAO();
		reportDAO.saveLastReport(context, lastReport);
	}
	
	public void deleteLastReport(Context context){
		reportDAO = new ReportDAO();
		reportDAO.deleteLastReport(context);
	}
	
	public boolean isLastReport(Context context, DrivingData driving){
		LastReport lastReport = this.getLastReport(context);
		if(lastReport == null)
			return false;
		// Both sides are compared as text: String.valueOf turns the driving's hour into a string,
		// which must equal the stored hour exactly, and the formatted date must equal the stored
		// date.
		return driving.getDateFormatted().contentEquals(lastReport.getDate())
				&& String.valueOf(driving.getHour()).contentEquals(lastReport.getHour());
	}
	
	public boolean isLastReportInArray(Context context, List<DrivingData> drivingsToDelete){
		LastReport lastReport = this.getLastReport(context);
		if(lastReport == null)
			return false;
		// Only drivings marked selected are checked, and the method returns true at the first one
		// that matches. The early read allows a return of false without looping when no last
		// report is saved, though isLastReport reads it again for each selected driving.
		for(DrivingData driving : drivingsToDelete){
			if(driving.isSelected()){
				if(isLastReport(context, driving))
					return true;
			}
		}
		return false;
	}
	
	
}

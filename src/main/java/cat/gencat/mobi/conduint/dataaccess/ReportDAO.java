/*
 * Keeps the list of reports as one serialized object under the reports key, and a single last
 * report under its own key, both through DataSharedPreferences. Changes to the list are
 * read-modify-write: getAllReports loads it, the change is applied, and the whole list is
 * serialized and stored again. New reports go to index 0, so the list runs newest first and
 * getLastReports takes its head. Errors are printed and never thrown to callers.
 */
package cat.gencat.mobi.conduint.dataaccess;

import android.content.Context;

import cat.gencat.mobi.conduint.beans.Constants;
import cat.gencat.mobi.conduint.beans.LastReport;
import cat.gencat.mobi.conduint.beans.Report;
import cat.gencat.mobi.conduint.data.sharedpreferences.DataSharedPreferences;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportDAO {
    /**
     * Returns an empty list when nothing is stored, and null when the stored list cannot be read
     * or decoded, so that no caller writes an empty list over it. The cast is unchecked.
     */
    public List<Report> getAllReports(Context ctx) {
        List<Report> reportList = new ArrayList<>();
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();
        String reportListString = null;

        try {
            reportListString = dataSharedPreferences.getSensibleData(ctx,
                    DataSharedPreferences.KEY_REPORTS_ARRAY);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (reportListString != null) {
            try {
                reportList = (List<Report>) dataSharedPreferences.stringToObject(reportListString);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return reportList;
    }

    /**
     * Inserts at the front: a stored [B, A] plus C is written as [C, B, A]. If serialization fails
     * nothing is stored and the new report is not kept.
     */
    public void addNewReport(Context ctx, Report report) {
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();
        List<Report> reportList = getAllReports(ctx);
        if (reportList == null) {
            return;
        }
        reportList.add(0, report);

        String reportListString = null;

        try {
            reportListString = dataSharedPreferences.objectToString((Serializable) reportList);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (reportListString != null) {
            try {
                dataSharedPreferences.setSensibleData(ctx,
                        DataSharedPreferences.KEY_REPORTS_ARRAY,
                        reportListString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * List.remove drops the first element that equals report, using Report's equals. When none
     * matches, the list is written back unchanged.
     */
    public void removeReport(Context ctx, Report report) {
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();
        List<Report> reportList = getAllReports(ctx);
        if (reportList == null) {
            return;
        }
        // On an empty list the remove is skipped and the empty list is still written back.
        if (reportList.size() > 0) {
            reportList.remove(report);
        }

        String reportListString = null;
        try {
            reportListString = dataSharedPreferences.objectToString((Serializable) reportList);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (reportListString != null) {
            try {
                dataSharedPreferences.setSensibleData(ctx,
                        DataSharedPreferences.KEY_REPORTS_ARRAY,
                        reportListString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes a serialized empty list rather than clearing the key, so a later getAllReports
     * decodes an empty list.
     */
    public void removeAllReports(Context ctx) {
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();
        List<Report> newReportsList = new ArrayList<>();

        String reportListString = null;
        try {
            reportListString = dataSharedPreferences.objectToString((Serializable) newReportsList);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (reportListString != null) {
            try {
                dataSharedPreferences.setSensibleData(ctx,
                        DataSharedPreferences.KEY_REPORTS_ARRAY,
                        reportListString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the stored list with the given one as is, without reading the old list.
     * getLastReports takes the head of whatever order is saved here.
     */
    public void saveReportsList(Context ctx, List<Report> reports) {
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();

        String reportListString = null;
        try {
            reportListString = dataSharedPreferences.objectToString((Serializable) reports);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (reportListString != null) {
            try {
                dataSharedPreferences.setSensibleData(ctx,
                        DataSharedPreferences.KEY_REPORTS_ARRAY,
                        reportListString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores one LastReport under its own key, apart from the reports list.
     */
    public void saveLastReport(Context ctx, LastReport lastReport) {
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();

        String lastReportString = null;
        try {
            lastReportString = dataSharedPreferences.objectToString(lastReport);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (lastReportString != null) {
            try {
                dataSharedPreferences.setSensibleData(ctx,
                        DataSharedPreferences.KEY_LAST_REPORT,
                        lastReportString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when no string comes back for the key, but a default LastReport when a stored
     * string fails to decode.
     */
    public LastReport getLastReport(Context ctx) {
        LastReport lastReportReturn = new LastReport();
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();
        String lastReportString = null;

        try {
            lastReportString = dataSharedPreferences.getSensibleData(ctx,
                    DataSharedPreferences.KEY_LAST_REPORT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (lastReportString != null) {
            try {
                lastReportReturn = (LastReport) dataSharedPreferences
                        .stringToObject(lastReportString);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return lastReportReturn;
        }

        return null;
    }

    /**
     * Deletes the key itself rather than storing an empty value.
     */
    public void deleteLastReport(Context ctx) {
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();

        dataSharedPreferences.deleteSensibleData(ctx,
                DataSharedPreferences.KEY_LAST_REPORT);
    }

    /**
     * Returns the first REPORTS_LIST_ITEMS_RESUME_DEFAULT reports in a new list; these are the
     * newest, given the front insertion in addNewReport. When the list is no longer than that
     * count, the list from getAllReports is returned itself, and a null passes through unchanged.
     */
    public List<Report> getLastReports(Context ctx) {
        List<Report> reports = getAllReports(ctx);

        if (reports != null && reports.size() > Constants.REPORTS_LIST_ITEMS_RESUME_DEFAULT) {
            List<Report> lastTwoReports = new ArrayList<>();
            for (int i = 0; i < Constants.REPORTS_LIST_ITEMS_RESUME_DEFAULT; i++) {
                lastTwoReports.add(reports.get(i));
            }

            return lastTwoReports;
        }

        return reports;
    }
}

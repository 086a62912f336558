/*
 * Robolectric tests of the app's local storage. They cover the drive table behind the
 * DatabaseHandler singleton, read both directly and through the front controller's drivings
 * business object. They also cover the report list kept under one key of the default shared
 * preferences, whose content must stay unchanged when it is not a readable list.
 */
package cat.gencat.mobi.conduint.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cat.gencat.mobi.conduint.beans.DrivingData;
import cat.gencat.mobi.conduint.beans.Report;
import cat.gencat.mobi.conduint.business.ReportBO;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.data.database.DatabaseHandler;
import cat.gencat.mobi.conduint.data.sharedpreferences.DataSharedPreferences;
import cat.gencat.mobi.conduint.service.DrivingService;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Drops the static singleton so getInstance builds a handler for this test's application
        // rather than reusing one from an earlier test.
        DatabaseHandler.databaseHandler = null;
    }

    // Clearing every drive keeps the table, so the next drive is stored and read.
    @Test
    public void drivesAreStoredAfterClearingAll() {
        DatabaseHandler database = DatabaseHandler.getInstance(app);
        database.addDriving(new DrivingData());
        database.deleteAllDrivings();
        assertTrue(database.getAllDrivings().isEmpty());
        database.addDriving(new DrivingData());
        // Only the drive added after the clear remains, so the count read through the business
        // layer is 1.
        assertEquals(1, FrontControllerConduint.getInstance().getDrivingsBO().getAllDrivings(app).size());
    }

    // A stored log that cannot be read or decoded is left as it is by adding or removing a report.
    @Test
    public void unreadableLogIsNotOverwritten() {
        ReportBO reportBO = FrontControllerConduint.getInstance().getReportBO();
        Report report = reportBO.createReport(null, "612345678", DrivingService.STATE_CALL);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // commit writes synchronously, so the bad value is in place before the report calls read
        // the key.
        prefs.edit().putString(DataSharedPreferences.KEY_REPORTS_ARRAY, "not a list").commit();
        reportBO.addNewReport(app, report);
        reportBO.removeReport(app, report);
        assertEquals("not a list", prefs.getString(DataSharedPreferences.KEY_REPORTS_ARRAY, null));

        // The same key now holds an int, a type that SharedPreferences.getString rejects with
        // ClassCastException.
        prefs.edit().putInt(DataSharedPreferences.KEY_REPORTS_ARRAY, 7).commit();
        reportBO.addNewReport(app, report);
        assertEquals(7, prefs.getInt(DataSharedPreferences.KEY_REPORTS_ARRAY, 0));
    }
}

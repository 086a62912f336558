/*
 * Robolectric tests of the drivings history screen, which shows one pager page per month. The
 * tests cover month totals and day headers, jumping to a day from the calendar, deleting drives,
 * the arithmetic of the general time total, and the calendar's date range. drive stores one drive
 * in each place the app keeps it: the last report, the driving list, the month list and the
 * general total. Each call replaces the last report, so it always holds the most recent call.
 * Pages fill in after setup, so open and delete poll through waitFor, which sleeps real time and
 * advances the looper. Helper months are 1-based, while Calendar and CalendarDay take 0-based
 * months.
 */
package cat.gencat.mobi.conduint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.beans.DrivingData;
import cat.gencat.mobi.conduint.beans.LastReport;
import cat.gencat.mobi.conduint.beans.TimeConduint;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.data.database.DatabaseHandler;
import cat.gencat.mobi.conduint.utils.DateUtilsConduint;
import cat.gencat.mobi.conduint.utils.TimeTotalUtils;
import cat.gencat.mobi.conduint.view.fragment.DrivingsDataFragment;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ReportDrivingsActivityTest {

    private Application app;
    private final FrontControllerConduint fc = FrontControllerConduint.getInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Drops the cached database handle so each test starts from its own empty data.
        DatabaseHandler.databaseHandler = null;
    }

    // Drivings history: month pages with totals and day headers, the calendar jump, and deleting drives.
    @Test
    public void monthPagesCalendarJumpAndDelete() {
        // Four drives: 5 minutes on 7 February, and 20 + 25 + 25 = 70 minutes over three drives in
        // March. March therefore reads 3 drives and "1h 10m".
        drive(2025, 2, 7, "10:00", 5);
        drive(2025, 3, 3, "09:00", 20);
        drive(2025, 3, 12, "08:00", 25);
        drive(2025, 3, 12, "19:00", 25);
        ReportDrivingsActivity a = open();
        ViewPager pager = a.findViewById(R.id.pager);
        View march = page(a, 0);
        // The newest month is page 0, so the title strip shows an empty previous title, the
        // current "Març 2025", then "Febrer 2025".
        assertEquals(Arrays.asList("", "Març 2025", "Febrer 2025"), titles(a));
        assertEquals("3", text(march, R.id.fragment_drivings_number));
        assertEquals("1h 10m", text(march, R.id.fragment_drivings_time));
        // 12 March totals 25 + 25 = 50m and 3 March totals 20m. Each day shows its day number, and
        // each drive shows its hour and its "0h 25min" style duration.
        assertTrue(texts(march).containsAll(Arrays.asList("50m", "20m", "12", "3", "19:00", "0h 25min")));

        shadowOf(a).clickMenuItem(R.id.action_calendar);
        idle(1000);
        View calendar = a.findViewById(R.id.activity_report_drivings_calendar_layout);
        assertEquals(View.VISIBLE, calendar.getVisibility());
        // CalendarDay months are 0-based, so (2025, 1, 7) is 7 February. Picking it moves the
        // pager to page 1 and hides the calendar.
        a.onDateSelected(a.findViewById(R.id.activity_report_drivings_calendarview), CalendarDay.from(2025, 1, 7), true);
        idle(1000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, calendar.getVisibility());
        View february = page(a, 1);
        waitFor(() -> "5m".equals(text(february, R.id.fragment_drivings_time)));

        // Deleting February's only drive leaves its count at "0" and removes the month. The last
        // report survives because it belongs to the 12 March 19:00 drive, which was stored last.
        longTap(february, "10:00");
        assertEquals("Seleccionats: 1", a.getToolbar().getTitle().toString());
        delete(a, february, "0");
        assertEquals(1, fc.getMonthsBO().getAllMonths(app).size());
        assertNotNull(fc.getReportBO().getLastReport(app));

        pager.setCurrentItem(0);
        idle(0);
        longTap(march, "19:00");
        // Removing the 19:00 drive takes March from 70 to 45 minutes. The general total goes from
        // 75 to 45, since February's 5 minutes are already gone. Deleting this drive also clears
        // the last report.
        delete(a, march, "2");
        assertEquals("45m", text(march, R.id.fragment_drivings_time));
        assertEquals("45 minuts", TimeTotalUtils.getInstance().getTotalTimeString(app));
        assertNull(fc.getReportBO().getLastReport(app));
        assertEquals(2, fc.getDrivingsBO().getAllDrivings(app).size());
    }

    // Issue 7 (2): taking deleted drives off the total borrows 60 minutes or 24 hours.
    @Test
    public void deletingDrivesBorrowsMinutesAndHours() {
        // 1h10 minus 0h25 borrows 60 minutes: 70 − 25 = 45, which gives 0 days, 0 hours and 45
        // minutes.
        add(1, 10);
        fc.getConfigurationBO().removeGeneralCounterItems(app, selected("0h 25min"));
        assertEquals(Arrays.asList(0, 0, 45), total());
        // 0h45 plus 23h15 plus 2h00 comes to 1 day 2 hours. Taking away 5h borrows 24 hours: 26 −
        // 5 = 21 hours and 0 days.
        add(23, 15);
        add(2, 0);
        fc.getConfigurationBO().removeGeneralCounterItems(app, selected("5h 0min"));
        assertEquals(Arrays.asList(0, 21, 0), total());
    }

    // Issue 7 (3): the calendar runs from the oldest month's first day to the newest month's last day.
    @Test
    public void calendarEndsOnLastDayOfNewestMonth() {
        // Fixes the Calendar clock at 18 December 2026 for the duration of the try block.
        try (MockedStatic<Calendar> clock = DrivingDateTest.clockAt(2026, Calendar.DECEMBER, 18)) {
            drive(2026, 10, 20, "10:00", 30);
            drive(2026, 12, 5, "10:00", 30);
            ReportDrivingsActivity a = open();
            MaterialCalendarView calendar = a.findViewById(R.id.activity_report_drivings_calendarview);
            // The calendar runs from 1 October, the first day of the oldest stored month, to 31
            // December, the last day of the newest.
            assertEquals(CalendarDay.from(2026, Calendar.DECEMBER, 31), calendar.getMaximumDate());
            assertEquals(CalendarDay.from(2026, Calendar.OCTOBER, 1), calendar.getMinimumDate());
        }
    }

    /** Stores a drive as DrivingService.onDestroy and DrivingActivity's finish receiver do. */
    private void drive(int year, int month, int day, String hour, int minutes) {
        LastReport last = new LastReport();
        // The date string is day/month/year without padding, for example "7/2/2025". The duration
        // comes from minutes × 60000 ms.
        last.setDate(day + "/" + month + "/" + year);
        last.setHour(hour);
        last.setTime(DateUtilsConduint.getInstance().getTime(app, minutes * 60000L));
        fc.getReportBO().saveLastReport(app, last);
        DrivingData data = fc.getDrivingsBO().createDrivingData(last, new GregorianCalendar(year, month - 1, day));
        fc.getDrivingsBO().setDriving(app, data);
        fc.getMonthsBO().addMonth(app, fc.getMonthsBO().createMonthData(data));
        // Adds the drive's minutes to the general total, as a finished drive does.
        add(0, minutes);
    }

    private void add(int hours, int minutes) {
        TimeConduint time = new TimeConduint();
        time.setHours(hours);
        time.setMinutes(minutes);
        fc.getConfigurationBO().addTimeToTotal(app, time);
    }

    /**
     * The stored general total, as days, hours and minutes.
     */
    private List<Integer> total() {
        TimeConduint t = fc.getConfigurationBO().getTimeTotal(app);
        return Arrays.asList(t.getDays(), t.getHours(), t.getMinutes());
    }

    /**
     * A single drive marked selected, with only its duration set, as removeGeneralCounterItems
     * takes it.
     */
    private static List<DrivingData> selected(String duration) {
        DrivingData d = new DrivingData();
        d.setDuration(duration);
        d.setSelected(true);
        return Arrays.asList(d);
    }

    private ReportDrivingsActivity open() {
        // Passes a bar width of 600, then waits until page 0 exists and its drive count is filled
        // in.
        Intent intent = new Intent(app, ReportDrivingsActivity.class).putExtra(ReportDrivingsActivity.PARAM_WIDTH_FOR_BAR, 600);
        ReportDrivingsActivity a = Robolectric.buildActivity(ReportDrivingsActivity.class, intent).setup().get();
        waitFor(() -> a.getSupportFragmentManager().getFragments().size() > 0 && page(a, 0) != null
                && !text(page(a, 0), R.id.fragment_drivings_number).isEmpty());
        return a;
    }

    /**
     * Finds a page's view by the PARAM_PAGE argument, since the fragment list is not in page
     * order. Returns null while that page's fragment does not exist yet.
     */
    private static View page(ReportDrivingsActivity a, int position) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt(DrivingsDataFragment.PARAM_PAGE) == position) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * Reads the first three text children of the title strip: the previous, current and next
     * titles.
     */
    private static List<String> titles(ReportDrivingsActivity a) {
        ViewGroup strip = a.findViewById(R.id.pager_title_strip);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            out.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return out;
    }

    /**
     * Long-taps the first drive row on the page whose hour text matches, and fails if the page has
     * no such row.
     */
    private static void longTap(View page, String hour) {
        for (View row : views(page)) {
            if (row.getId() == R.id.driving_item_layout && hour.equals(text(row, R.id.driving_item_hour))) {
                row.performLongClick();
                return;
            }
        }
        throw new AssertionError("no drive at " + hour);
    }

    /**
     * Taps delete, then waits until the page's drive count reads the expected number.
     */
    private static void delete(ReportDrivingsActivity a, View page, String left) {
        shadowOf(a).clickMenuItem(R.id.action_delete);
        waitFor(() -> left.equals(text(page, R.id.fragment_drivings_number)));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Collects the text of every shown, non-empty TextView under root, in the depth-first order
     * that views produces.
     */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (View v : views(root)) {
            if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /**
     * Lists root and then each of its descendants, depth first with parents before their children.
     */
    private static List<View> views(View root) {
        List<View> out = new ArrayList<>(Arrays.asList(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs up to 500 rounds. Each round moves the looper clock 10 ms and sleeps 10 ms of real
     * time, so delayed posts and background loading both advance. The final assertion fails if the
     * condition never became true.
     */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}

/*
 * Fixes the date through a Mockito static mock of Calendar.getInstance and checks the date line
 * the driving screen shows. The driving flag is set first so the screen stays open long enough to
 * be read.
 */
package cat.gencat.mobi.conduint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;

import android.app.Activity;
import android.widget.TextView;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DrivingDateTest {

    // Issue 7 (1): on a January day the driving screen names January.
    @Test
    public void drivingScreenDateInJanuarySaysJanuary() {
        FrontControllerConduint.getInstance().getConfigurationBO().setFlagDriving(RuntimeEnvironment.getApplication(), true);
        // try-with-resources closes the static mock when the block ends, so later tests see the
        // real Calendar; Mockito static mocks act only on the thread that made them.
        try (MockedStatic<Calendar> clock = clockAt(2027, Calendar.JANUARY, 15)) {
            Activity a = Robolectric.buildActivity(DrivingActivity.class).setup().get();
            // The expected text is the day, the Catalan month name and the year.
            assertEquals("15 gener 2027", ((TextView) a.findViewById(R.id.activity_driving_day_numbers)).getText().toString());
        }
    }

    /** Calendar.getInstance() on this (the main) thread answers the given day at 10:00. */
    static MockedStatic<Calendar> clockAt(int year, int month, int day) {
        // CALLS_REAL_METHODS keeps every other static method of Calendar real, so only
        // getInstance() with no arguments is stubbed.
        MockedStatic<Calendar> clock = mockStatic(Calendar.class, CALLS_REAL_METHODS);
        // Each call returns a new GregorianCalendar, so a caller that changes its instance does
        // not affect the next one; month is the zero-based Calendar constant.
        clock.when(Calendar::getInstance).thenAnswer(i -> new GregorianCalendar(year, month, day, 10, 0));
        return clock;
    }
}

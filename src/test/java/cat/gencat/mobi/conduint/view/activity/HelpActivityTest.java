/*
 * Robolectric tests of the onboarding HelpActivity. They page through its six pages, flip the
 * Bluetooth and drive-detection settings on them, and watch DriveDetectionService start and stop.
 * They also check closing when the screen is opened from settings, and HelpFragment hosted on its
 * own. setUp clears the HelpScreensUtils singleton and pauses the Choreographer, so page scrolls
 * and animations move only when the tests advance the main looper's clock.
 */
package cat.gencat.mobi.conduint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.business.ConfigurationBO;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.service.DriveDetectionService;
import cat.gencat.mobi.conduint.utils.HelpScreensUtils;
import cat.gencat.mobi.conduint.view.fragment.HelpFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /**
     * The application and the shared ConfigurationBO; preference reads and writes in the tests go
     * through config.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConfigurationBO config = FrontControllerConduint.getInstance().getConfigurationBO();

    @Before
    public void setUp() {
        HelpScreensUtils.helpScreensUtils = null;
        // With the Choreographer paused, frame callbacks run only as idleFor advances the clock,
        // which is why page() and the other tests wait for set durations.
        ShadowChoreographer.setPaused(true);
        shadowOf(app).clearStartedServices();
    }

    // Pages through the six pages with their toggles and animations; the finish button opens MainActivity.
    @Test
    public void pagesTogglesAndFinishesOnMain() {
        // No version code is stored before the first opening; opening the screen stores the one
        // asserted next.
        assertNull(config.getVersionCodeApp(app));
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("1", config.getVersionCodeApp(app));
        ViewPager pager = activity.findViewById(R.id.activity_help_pager);
        // The pager has six pages, at positions 0 to 5.
        assertEquals(6, pager.getAdapter().getCount());

        page(pager, 1);
        // The starting value is read first, so the test holds whatever the default is: each click
        // flips it and a second click restores it.
        boolean bluetooth = config.getPreferences(app).isBluetooth();
        activity.findViewById(R.id.help2_check).performClick();
        assertEquals(!bluetooth, config.getPreferences(app).isBluetooth());
        activity.findViewById(R.id.help2_check).performClick();
        assertEquals(bluetooth, config.getPreferences(app).isBluetooth());

        page(pager, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.help3_contacts_icons).getVisibility());
        page(pager, 3);
        // Drive detection starts out on; unchecking it stops DriveDetectionService and checking it
        // again starts the service once more.
        assertTrue(config.getPreferences(app).isDriveDetection());
        activity.findViewById(R.id.help4_check).performClick();
        assertFalse(config.getPreferences(app).isDriveDetection());
        assertEquals(DriveDetectionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        activity.findViewById(R.id.help4_check).performClick();
        assertTrue(config.getPreferences(app).isDriveDetection());
        assertEquals(DriveDetectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        page(pager, 4);
        // Reaching a page starts the animation of its view.
        assertNotNull(activity.findViewById(R.id.help6_view).getAnimation());
        page(pager, 5);
        assertNotNull(activity.findViewById(R.id.help5_button_finish).getAnimation());
        activity.findViewById(R.id.help5_button_finish).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    // Opened from settings, a finger tap on the jump button only closes it.
    @Test
    public void fromSettingsOnlyCloses() {
        Intent intent = new Intent(app, HelpActivity.class).putExtra(HelpActivity.PARAM_FROM_SETTINGS, true);
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        // Advancing 100 ms lets layout finish, so the jump button has a size and a position before
        // it is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View jump = activity.findViewById(R.id.activity_help_jump);
        assertTrue(jump.getWidth() > 0 && jump.getHeight() > 0);
        int[] at = new int[2];
        jump.getLocationInWindow(at);
        // The tap lands at the centre of the button in window coordinates. It goes through the
        // decor view as a down event at 0 ms and an up event at 10 ms, so the full touch path is
        // exercised rather than performClick.
        float x = at[0] + jump.getWidth() / 2f, y = at[1] + jump.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Nothing is started: when opened from settings, the screen only closes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    // HelpFragment hosted at position 4 starts the driving help page's animation, and keeps that page when recreated.
    @Test
    public void helpFragmentStartsDrivingAnimation() {
        // A plain FragmentActivity hosts the fragment, so no HelpActivity code runs.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        HelpFragment fragment = HelpFragment.newInstance(4);
        fragment.setPosition(4);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View view = fragment.getView();
        // The animation has not started right after commitNow; it appears once 20 ms have passed,
        // so the fragment starts it through posted or delayed work.
        assertNull(view.findViewById(R.id.help6_view).getAnimation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertNotNull(view.findViewById(R.id.help6_view).getAnimation());
        assertNotNull(view.findViewById(R.id.help6_image_fons_left).getAnimation());

        // The saved state is restored into a new activity; the fragment manager recreates the
        // fragment, and its view still has the position-4 page layout.
        Bundle state = new Bundle();
        host.saveInstanceState(state);
        FragmentActivity restored = Robolectric.buildActivity(FragmentActivity.class).setup(state).get();
        assertNotNull(restored.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(R.id.help6_view));
    }

    /**
     * Sets the page, advances one second so the scroll and the page-change callbacks can finish
     * under the paused Choreographer, and then checks that the pager landed on that page.
     */
    private static void page(ViewPager pager, int page) {
        pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(page, pager.getCurrentItem());
    }
}

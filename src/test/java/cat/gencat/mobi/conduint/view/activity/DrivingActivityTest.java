/*
 * Robolectric tests of the driving screen, its DrivingService and WidgetActivity. They check the
 * shown texts, the services and activities queued on ShadowApplication, the totals and flags kept
 * by ConfigurationBO, and the phone's sound settings. setUp clears static singletons and the
 * LocalBroadcastManager instance so that nothing from an earlier test leaks in. Each test follows
 * the same order: set the driving flag, build the screen, take the service intent the screen sent,
 * run the service from it, then have the service broadcast its active time.
 */
package cat.gencat.mobi.conduint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.beans.PreferencesConduint;
import cat.gencat.mobi.conduint.beans.TimeConduint;
import cat.gencat.mobi.conduint.business.ConfigurationBO;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.service.DrivingService;
import cat.gencat.mobi.conduint.utils.BluetoothUtils;
import cat.gencat.mobi.conduint.utils.DateUtilsConduint;

@RunWith(RobolectricTestRunner.class)
public class DrivingActivityTest {

    /**
     * The application, its shadow and the shared ConfigurationBO are set in setUp and used by
     * every test and helper.
     */
    private Application app;
    private ShadowApplication shadowApp;
    private ConfigurationBO config;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        config = FrontControllerConduint.getInstance().getConfigurationBO();
        // Static singletons are reset so that each test rebuilds them from its own application.
        BluetoothUtils.bluetoothUtils = null;
        MainActivity.contacts = null;
        // Empties the started-services queue so that getNextStartedService returns only what this
        // test starts.
        shadowApp.clearStartedServices();
        // Clearing the library's static singleton gives each test a fresh LocalBroadcastManager
        // with no receivers left over from an earlier test's activities.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    private DrivingActivity startDriving() {
        // The flag has to be set before the screen is built; without it the screen goes home at
        // once, as withoutFlagOpensMainActivity shows.
        config.setFlagDriving(app, true);
        DrivingActivity activity = Robolectric.buildActivity(DrivingActivity.class).setup().get();
        // Idling runs the work the screen posted while it started.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private DrivingService startService(Intent intent) {
        ServiceController<DrivingService> controller = Robolectric.buildService(DrivingService.class, intent);
        // Runs onCreate and then onStartCommand with flags 0 and startId 1, using the intent the
        // screen queued.
        return controller.create().startCommand(0, 1).get();
    }

    private String text(DrivingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Driving mode by hand: day, date, auto-reply state, the service in the foreground; stop stops it; the finish broadcast adds the time and goes home.
    @Test
    public void drivingModeShowsStartsStopsAndFinishes() {
        TimeConduint before = new TimeConduint();
        before.setMinutes(45);
        // 45 minutes are stored before driving; the 5,400,000 ms sent later is 90 minutes, and 45
        // + 90 = 135 minutes gives the 2 h 15 asserted below.
        config.addTimeToTotal(app, before);
        PreferencesConduint preferences = config.getPreferences(app);
        // Auto-reply is switched on so the screen shows the "activate" label.
        preferences.setAutoReply(true);
        config.setPreferences(app, preferences);
        DrivingActivity activity = startDriving();

        assertEquals(DateUtilsConduint.getInstance().getNameOfDay(app), text(activity, R.id.activity_driving_day));
        assertEquals(DateUtilsConduint.getInstance().getDateDetailed(app), text(activity, R.id.activity_driving_day_numbers));
        assertEquals(app.getString(R.string.driving_autoreply_activate), text(activity, R.id.activity_driving_autoreply_tv));
        Intent serviceIntent = shadowApp.getNextStartedService();
        assertEquals(DrivingService.class.getName(), serviceIntent.getComponent().getClassName());
        DrivingService service = startService(serviceIntent);
        // The service runs in the foreground, and the asserted value is the id of its
        // notification.
        assertEquals(51, shadowOf(service).getLastForegroundNotificationId());

        // The back press is ignored while driving, so the screen does not finish.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // The stop button stops the service, but the screen stays open until the time broadcast
        // comes in.
        activity.findViewById(R.id.activity_driving_stop_bt).performClick();
        assertEquals(DrivingService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // The service broadcasts its active time, and idling the looper delivers the broadcast to
        // the screen.
        service.sendServiceTimeActive(5_400_000L);
        shadowOf(Looper.getMainLooper()).idle();
        TimeConduint total = config.getTimeTotal(app);
        assertEquals(2, total.getHours());
        assertEquals(15, total.getMinutes());
        // Finishing clears the driving flag, opens MainActivity without the
        // drive-detection-deactivate extra, and closes the screen.
        assertFalse(config.getFlagDriving(app));
        Intent home = shadowApp.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(home.hasExtra(DrivingActivity.PARAM_DRIVE_DETECTION_DEACTIVATE));
        assertTrue(activity.isFinishing());
    }

    // With Do Not Disturb access the screen silences the phone; leaving lifts it and the clock stops.
    @Test
    public void leavingRestoresSoundAndStopsTheClock() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Granting notification policy access lets the screen set the Do Not Disturb filter.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        config.setFlagDriving(app, true);
        ActivityController<DrivingActivity> controller = Robolectric.buildActivity(DrivingActivity.class).setup();
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notifications.getCurrentInterruptionFilter());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        TextView hour = controller.get().findViewById(R.id.activity_driving_hour);

        // The full teardown runs onPause, onStop and onDestroy.
        controller.pause().stop().destroy();
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // The hour text is blanked and two minutes go by; if the clock were still running it would
        // write the time again, so the text staying empty shows that it has stopped.
        hour.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("", hour.getText().toString());
    }

    // Without the driving flag the screen goes home at once and starts no service.
    @Test
    public void withoutFlagOpensMainActivity() {
        // No flag is set and only create() runs.
        DrivingActivity activity = Robolectric.buildActivity(DrivingActivity.class).create().get();
        assertEquals(MainActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        // A null result means the screen queued no service.
        assertNull(shadowApp.getNextStartedService());
        assertTrue(activity.isFinishing());
    }

    // The 112 button with CALL_PHONE opens the dialer over home, stops the service; the finish broadcast then opens home no second time.
    @Test
    public void emergencyButtonOpensDialer() {
        // CALL_PHONE is granted so that the 112 button can act.
        shadowApp.grantPermissions(Manifest.permission.CALL_PHONE);
        DrivingActivity activity = startDriving();
        DrivingService service = startService(shadowApp.getNextStartedService());

        activity.findViewById(R.id.activity_driving_112_ll).performClick();
        // The dial intent for tel:112 is queued first, then MainActivity; the service is stopped
        // as well.
        Intent dial = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:112", dial.getData().toString());
        assertEquals(MainActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertEquals(DrivingService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());

        // 60,000 ms is one minute, and nothing was stored before in this test, so the total reads
        // 1 minute; no second MainActivity is queued.
        service.sendServiceTimeActive(60_000L);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowApp.getNextStartedActivity());
        assertTrue(activity.isFinishing());
        assertEquals(1, config.getTimeTotal(app).getMinutes());
    }

    // While the service runs it reopens the driving screen within ten seconds once the screen is no longer open.
    @Test
    public void serviceReopensDrivingScreen() {
        config.setFlagDriving(app, true);
        ActivityController<DrivingActivity> screen = Robolectric.buildActivity(DrivingActivity.class).setup();
        startService(shadowApp.getNextStartedService());
        // For the first ten seconds the screen is resumed, so the service starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowApp.getNextStartedActivity());

        // Once the screen is paused and stopped, the service starts DrivingActivity within ten
        // seconds. The intent carries FLAG_ACTIVITY_NEW_TASK, which Android needs when an activity
        // is started from a context that is not an activity.
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent reopen = shadowApp.getNextStartedActivity();
        assertEquals(DrivingActivity.class.getName(), reopen.getComponent().getClassName());
        assertTrue((reopen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    // WidgetActivity sets the driving flag and opens the driving screen.
    @Test
    public void widgetStartsDriving() {
        // Only create() runs; the widget sets the flag, queues the driving screen and finishes.
        WidgetActivity widget = Robolectric.buildActivity(WidgetActivity.class).create().get();
        assertTrue(config.getFlagDriving(app));
        assertEquals(DrivingActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertTrue(widget.isFinishing());
    }
}

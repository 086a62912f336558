/*
 * Robolectric tests of automatic drive detection. Activity-recognition readings fed to
 * ActivityRecognitionService switch driving mode on and off. Stopping a detected drive from
 * DrivingActivity either pauses detection through TimerDriveDetectionService or turns it off, and
 * both app start and boot start DriveDetectionService. State passes between these services through
 * the preferences held by ConfigurationBO, and work they post to the main looper runs only when a
 * test idles it.
 */
package cat.gencat.mobi.conduint.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.beans.PreferencesConduint;
import cat.gencat.mobi.conduint.business.ConfigurationBO;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.view.activity.DrivingActivity;

@RunWith(RobolectricTestRunner.class)
public class DriveDetectionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records started and stopped services, started activities and sent broadcasts; each getNext
     * call removes the entry it returns.
     */
    private final ShadowApplication shadowApp = shadowOf(app);

    private static ConfigurationBO config() {
        return FrontControllerConduint.getInstance().getConfigurationBO();
    }

    /**
     * Runs one reading through a freshly created service and reports whether the service stopped
     * itself. A negative type leaves the result extra out, giving an intent with no reading, and
     * idling lets posted work finish before the caller checks.
     */
    private boolean recognize(int type, int confidence) {
        Intent intent = new Intent(app, ActivityRecognitionService.class);
        if (type >= 0) {
            intent.putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", new ActivityRecognitionResult(
                    new DetectedActivity(type, confidence), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        }
        ActivityRecognitionService service = Robolectric.buildService(ActivityRecognitionService.class, intent)
                .create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(service).isStoppedBySelf();
    }

    private void setDetection(boolean on) {
        PreferencesConduint preferences = config().getPreferences(app);
        preferences.setDriveDetection(on);
        config().setPreferences(app, preferences);
    }

    private String nextStarted() {
        Intent intent = shadowApp.getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test // The app at start starts drive detection (preference on by default)
    public void applicationStartsDetection() {
        // The application's own start-up runs before each test, so its service start is first in
        // the queue.
        assertEquals(DriveDetectionService.class.getName(), nextStarted());
    }

    @Test // Vehicle readings start driving mode, walking stops it
    public void readingsStartAndStopDrivingMode() {
        Robolectric.buildService(DriveDetectionService.class).create();
        // An intent without a reading makes the service stop itself and broadcast nothing.
        assertTrue(recognize(-1, 0));
        assertTrue(shadowApp.getBroadcastIntents().isEmpty());
        // Confidence 49 starts nothing, while 80 does; lackOfVehicleReadingsStopsDrivingMode shows
        // 50 is enough for a bicycle reading.
        recognize(DetectedActivity.IN_VEHICLE, 49);
        assertNull(shadowApp.getNextStartedActivity());
        assertFalse(config().getFlagDriving(app));

        recognize(DetectedActivity.IN_VEHICLE, 80);
        Intent driving = shadowApp.getNextStartedActivity();
        assertEquals(DrivingActivity.class.getName(), driving.getComponent().getClassName());
        assertTrue(driving.getBooleanExtra(DrivingActivity.PARAM_DRIVE_DETECTION_ACTIVATE, false));
        assertTrue(config().getFlagDriving(app));

        DrivingService drivingService = Robolectric.buildService(DrivingService.class).create().get();
        recognize(DetectedActivity.ON_FOOT, 90);
        assertTrue(shadowOf(drivingService).isStoppedBySelf());
        assertFalse(config().getDriveDetectionData(app).isModeConduint());
        // A still reading after driving mode has ended opens no activity.
        recognize(DetectedActivity.STILL, 90);
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test // Driving mode lasts while any vehicle reading is in the 15-reading history
    public void lackOfVehicleReadingsStopsDrivingMode() {
        Robolectric.buildService(DriveDetectionService.class).create();
        recognize(DetectedActivity.ON_BICYCLE, 50);
        assertTrue(config().getDriveDetectionData(app).isModeConduint());
        // Trace: the bicycle reading plus 14 still readings fill the 15-reading history, so the
        // bicycle reading is still in it. The 15th still reading pushes it out and driving mode
        // ends.
        for (int i = 0; i < 14; i++) {
            recognize(DetectedActivity.STILL, 100);
        }
        assertTrue(config().getDriveDetectionData(app).isModeConduint());
        recognize(DetectedActivity.STILL, 100);
        assertFalse(config().getDriveDetectionData(app).isModeConduint());
    }

    /**
     * Plays a user stopping a drive that detection started. The driving flag is set,
     * DrivingActivity opens with the detection extra, and earlier service starts are cleared so
     * later queries see only what stopping starts; then the stop button's dialog gets item choice
     * clicked. Both choices turn the detection preference off and stop DriveDetectionService, then
     * DrivingService, in that order.
     */
    private void stopDetectedDrive(int choice) {
        config().setFlagDriving(app, true);
        Intent intent = new Intent(app, DrivingActivity.class).putExtra(DrivingActivity.PARAM_DRIVE_DETECTION_ACTIVATE, true);
        DrivingActivity activity = Robolectric.buildActivity(DrivingActivity.class, intent).setup().get();
        shadowApp.clearStartedServices();
        activity.findViewById(R.id.activity_driving_stop_bt).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(choice);
        assertFalse(config().getPreferences(app).isDriveDetection());
        assertEquals(DriveDetectionService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertEquals(DrivingService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test // Stopping a detected drive pauses detection for an hour or turns it off
    public void stoppingDetectedDrive() {
        long before = System.currentTimeMillis();
        stopDetectedDrive(0);
        // Choice 0 records the pause time, at or after the moment taken before stopping, and
        // starts the timer.
        assertTrue(config().getTimerServiceTimestamp(app) >= before);
        assertEquals(TimerDriveDetectionService.class.getName(), nextStarted());

        setDetection(true);
        // Re-enabled and with the timestamp zeroed, so the checks below show choice 1 neither
        // starts the timer nor records a time.
        config().setTimerServiceTimestamp(app, 0L);
        stopDetectedDrive(1);
        assertNull(nextStarted());
        assertEquals(0L, config().getTimerServiceTimestamp(app));
    }

    @Test // The timer turns detection back on after 58 minutes, unless stopped before
    public void timerRestartsDetection() {
        setDetection(false);
        // 59 minutes ago plus the minute idled below is past the 58-minute mark, so the timer
        // turns detection on, starts DriveDetectionService and stops itself.
        config().setTimerServiceTimestamp(app, System.currentTimeMillis() - 59 * 60000L);
        shadowApp.clearStartedServices();
        TimerDriveDetectionService timer = Robolectric.buildService(TimerDriveDetectionService.class).create().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(config().getPreferences(app).isDriveDetection());
        assertEquals(DriveDetectionService.class.getName(), nextStarted());
        assertTrue(shadowOf(timer).isStoppedBySelf());

        setDetection(false);
        // Only 31 minutes have passed after idling, so nothing changes and the timer keeps
        // running.
        config().setTimerServiceTimestamp(app, System.currentTimeMillis() - 30 * 60000L);
        ServiceController<TimerDriveDetectionService> running = Robolectric.buildService(TimerDriveDetectionService.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(config().getPreferences(app).isDriveDetection());
        assertNull(nextStarted());
        assertFalse(shadowOf(running.get()).isStoppedBySelf());

        // stopped from outside before its hour is up, it turns nothing on later
        running.destroy();
        // With the timestamp at 0, a check like the first case's would find the time long past;
        // detection staying off shows the destroyed timer ran none.
        config().setTimerServiceTimestamp(app, 0L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(config().getPreferences(app).isDriveDetection());
    }

    @Test // At boot, detection starts only when its preference is on
    public void bootStartsDetection() {
        for (boolean on : new boolean[]{true, false}) {
            setDetection(on);
            // Cleared each round so nextStarted sees only what the boot broadcast started.
            shadowApp.clearStartedServices();
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(on ? DriveDetectionService.class.getName() : null, nextStarted());
        }
    }
}

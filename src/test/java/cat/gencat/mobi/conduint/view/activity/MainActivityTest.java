/*
 * Robolectric tests that drive the home screen through whole user flows: a drive started from
 * home, a drive that detection starts and ends, loading contacts, and each screen or settings page
 * that home opens. setUp resets static singletons and caches, so that each test builds its own
 * broadcast manager, database handle and contacts list on its own application. contactsLoaded
 * stands in for the contacts job by sending that job's finished broadcast. drive runs
 * DrivingActivity and DrivingService through a 75-minute drive with one call and one SMS, then
 * returns the intent that DrivingActivity starts when it finishes. Work posted to the main looper
 * runs only when a test idles the looper, so the tests idle it after each click or broadcast.
 */
package cat.gencat.mobi.conduint.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.TestContacts;
import cat.gencat.mobi.conduint.beans.Constants;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.data.database.DatabaseHandler;
import cat.gencat.mobi.conduint.service.DriveDetectionService;
import cat.gencat.mobi.conduint.service.DrivingService;
import cat.gencat.mobi.conduint.service.LoadContactsIntentService;
import cat.gencat.mobi.conduint.utils.BluetoothUtils;
import cat.gencat.mobi.conduint.view.fragment.DialogAccessPermissionFragment;
import cat.gencat.mobi.conduint.view.fragment.DialogDrawerPermissionFragment;

/**
 * Robolectric instruments the app's own package as well as the framework classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cat.gencat.mobi.conduint")
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // LocalBroadcastManager keeps its singleton in the static field mInstance, so clearing it
        // makes the next getInstance build a new manager for this test's application; receivers
        // registered by an earlier test's activities then no longer receive this test's
        // broadcasts.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // These static holders would otherwise keep objects made for the previous test's
        // application.
        BluetoothUtils.bluetoothUtils = null;
        DatabaseHandler.databaseHandler = null;
        MainActivity.contacts = null;
    }

    /**
     * Runs every task now queued on the main looper without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a TextView's text by id; the cast fails if the id names any other kind of view.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Reads the text of the child at index in a LinearLayout list whose rows are TextViews.
     */
    private static String line(MainActivity main, int listId, int index) {
        return ((TextView) ((LinearLayout) main.findViewById(listId)).getChildAt(index)).getText().toString();
    }

    /**
     * Clicks the positive button of a dialog that is already shown, then idles so the work the
     * click handler posts runs before the test checks the started activity.
     */
    private static void accept(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Grants READ_CONTACTS, registers one device contact named Anna, reads the device contacts
     * through the app's contacts BO and broadcasts them as the load job's result. The cast to
     * Serializable needs the returned list to be serializable. The contact's number, 612345678,
     * matches the ringing number in drive, so that call can be shown under Anna.
     */
    private void contactsLoaded() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        TestContacts.register(new String[]{"Anna", "612345678", null});
        Intent done = new Intent(LoadContactsIntentService.TASK_LOAD_CONTACTS_FINISHED);
        done.putExtra(LoadContactsIntentService.PARAM_CONTACTS,
                (Serializable) FrontControllerConduint.getInstance().getContactsBO().getAllContactsFromDevice(app));
        LocalBroadcastManager.getInstance(app).sendBroadcast(done);
        idle();
    }

    /**
     * Clearing started services first makes getNextStartedService return the DrivingService intent
     * that DrivingActivity sends from setup.
     */
    private Intent drive(Intent start, boolean detected) {
        shadowOf(app).clearStartedServices();
        ActivityController<DrivingActivity> driving = Robolectric.buildActivity(DrivingActivity.class, start).setup();
        ServiceController<DrivingService> service = Robolectric.buildService(DrivingService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // A ringing call from the loaded contact's number, followed by an SMS broadcast from an
        // unknown number, gives the drive one call and one SMS.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "612345678");
        Intent sms = new Intent(DrivingService.TASK_PHONE_STATE);
        sms.putExtra(DrivingService.TASK_PHONE_TYPE, DrivingService.TASK_PHONE_SMS);
        sms.putExtra(DrivingService.PARAM_PHONE_NUMBER, "934567890");
        LocalBroadcastManager.getInstance(app).sendBroadcast(sms);
        // Moves the clock 75 minutes and runs the work that falls due, which is why the drive
        // later reads "1h 15min".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(75));
        // A detected drive is ended by the stop broadcast and the service stops itself; a manual
        // drive is ended by the stop button, which calls stopService on DrivingService.
        if (detected) {
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(DriveDetectionService.STOP_MODE_CONDUINT));
            idle();
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
        } else {
            driving.get().findViewById(R.id.activity_driving_stop_bt).performClick();
            assertEquals(DrivingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        }
        // Robolectric does not run onDestroy when a service is stopped, so the controller destroys
        // it here, and the idle that follows lets DrivingActivity react and finish.
        service.destroy();
        idle();
        assertTrue(driving.get().isFinishing());
        // The intent that DrivingActivity started on its way out, which the tests use to reopen
        // home.
        return shadowOf(driving.get()).getNextStartedActivity();
    }

    // Start driving from home; after a drive with a call and an SMS home shows its summary, reports, drive and total.
    @Test
    public void homeShowsTheDriveStartedFromIt() {
        // A home with no drives shows the placeholder and a total of "0 minuts".
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_no_driving_tv).getVisibility());
        assertEquals("0 minuts", text(main, R.id.activity_main_total_time_tv));
        contactsLoaded();

        main.findViewById(R.id.activity_main_start_driving_bt).performClick();
        // The driving flag is already stored by the time the start button hands over to
        // DrivingActivity.
        assertTrue(FrontControllerConduint.getInstance().getConfigurationBO().getFlagDriving(app));
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(DrivingActivity.class.getName(), start.getComponent().getClassName());
        Intent back = drive(start, false);
        // A drive ended by the user returns to home with no extras, unlike the detected drive in
        // the next test.
        assertNull(back.getExtras());

        main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_no_driving_tv).getVisibility());
        assertEquals(app.getString(R.string.title_today), text(main, R.id.activity_main_last_day_tv));
        assertEquals("1h 15min", text(main, R.id.activity_main_last_duration_tv));
        assertEquals("1 trucades, 1 SMS", text(main, R.id.activity_main_last_registers_tv));
        // The SMS from 934567890 is listed first, under its number. The call comes second and is
        // named Anna because its number matches the loaded contact. Each line starts with the name
        // or number followed by two spaces.
        assertTrue(line(main, R.id.activity_main_reports_list_ll, 0).startsWith("934567890  "));
        assertTrue(line(main, R.id.activity_main_reports_list_ll, 1).startsWith("Anna  "));
        assertTrue(line(main, R.id.activity_main_drivings_list_ll, 0).endsWith("  1h 15min"));
        assertEquals("1 hores 15 minuts", text(main, R.id.activity_main_total_time_tv));
        // A drive ended by hand posts no end-of-drive notification with id 0.
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0));
    }

    // The end-of-drive notification after a drive that drive detection started and ended.
    @Test
    public void detectedDriveEndsWithNotification() {
        contactsLoaded();
        // Stores the driving flag and sets the activation extra, as if drive detection had opened
        // DrivingActivity.
        FrontControllerConduint.getInstance().getConfigurationBO().setFlagDriving(app, true);
        Intent start = new Intent(app, DrivingActivity.class).putExtra(DrivingActivity.PARAM_DRIVE_DETECTION_ACTIVATE, true);
        Intent back = drive(start, true);
        // The stop broadcast makes DrivingActivity return with the deactivate extra set to true.
        assertTrue(back.getBooleanExtra(DrivingActivity.PARAM_DRIVE_DETECTION_DEACTIVATE, false));

        // Opening home with that intent posts notification 0, whose text carries the drive's
        // duration.
        Robolectric.buildActivity(MainActivity.class, back).setup();
        String message = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0))
                .getContentText().toString();
        assertTrue(message, message.contains("1h 15min"));
    }

    // The contacts broadcast fills MainActivity.contacts, asked for when READ_CONTACTS is granted.
    @Test
    public void contactsBroadcastFillsContacts() {
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // No contacts load job is scheduled while READ_CONTACTS is not granted.
        assertNull(jobs.getPendingJob(LoadContactsIntentService.JOB_ID));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED, and it schedules the load job.
        controller.get().onRequestPermissionsResult(Constants.PERMISSIONS_REQUEST_CODE,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        assertNotNull(jobs.getPendingJob(LoadContactsIntentService.JOB_ID));

        contactsLoaded();
        assertEquals(1, MainActivity.contacts.size());
        assertEquals("Anna", MainActivity.contacts.get(0).getName());
        // Once the activity is destroyed, its receiver no longer updates MainActivity.contacts, so
        // a later broadcast leaves the list null.
        controller.destroy();
        MainActivity.contacts = null;
        contactsLoaded();
        assertNull(MainActivity.contacts);
    }

    // Each way out of the home screen.
    @Test
    public void waysOutOfHome() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ShadowActivity shadow = shadowOf(main);
        // The first launch asks for all seven permissions in one request, in this order.
        assertEquals(Constants.PERMISSIONS_REQUEST_CODE, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ACTIVITY_RECOGNITION},
                shadow.getLastRequestedPermission().requestedPermissions);
        main.findViewById(R.id.activity_main_reports_ll).performClick();
        assertEquals(ReportActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.activity_main_drivings_ll).performClick();
        Intent drivings = shadow.getNextStartedActivity();
        assertEquals(ReportDrivingsActivity.class.getName(), drivings.getComponent().getClassName());
        // The drivings screen receives a bar width that is positive and narrower than the window.
        int width = drivings.getIntExtra(ReportDrivingsActivity.PARAM_WIDTH_FOR_BAR, 0);
        assertTrue(String.valueOf(width), width > 0 && width < main.getWindow().getDecorView().getWidth());

        // After recreation, the fragment manager holds exactly two dialogs: the
        // notification-policy one first, then the overlay one.
        controller.recreate();
        main = controller.get();
        shadow = shadowOf(main);
        // Clears the activities started so far, so that each getNextStartedActivity below sees
        // only what the next action starts.
        shadowOf(app).clearNextStartedActivities();

        List<Fragment> dialogs = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        assertEquals(2, dialogs.size());
        accept((DialogAccessPermissionFragment) dialogs.get(0));
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadow.getNextStartedActivity().getAction());
        accept((DialogDrawerPermissionFragment) dialogs.get(1));
        Intent overlay = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The overlay settings intent targets this app through a "package:" URI.
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());

        main.getToolbar().getMenu().performIdentifierAction(R.id.action_preferences, 0);
        Intent forResult = shadow.getNextStartedActivity();
        // Preferences is built from the intent home sent for a result. Picking spinner position 2
        // makes it finish with a result.
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, forResult).setup().get();
        ((Spinner) preferences.findViewById(R.id.activity_preferences_language_spinner)).setSelection(2);
        idle();
        assertTrue(preferences.isFinishing());
        // Delivering that result back to home applies the language change.
        shadow.receiveResult(forResult, shadowOf(preferences).getResultCode(), shadowOf(preferences).getResultIntent());
        idle();
        // Home is read from the controller again because handling the result can replace the
        // activity, and the new one shows English text.
        main = controller.get();
        shadow = shadowOf(main);
        assertEquals("Start driving", ((TextView) main.findViewById(R.id.activity_main_start_driving_bt)).getText().toString());
        main.getToolbar().getMenu().performIdentifierAction(R.id.action_help, 0);
        Intent help = shadow.getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        ShadowChoreographer.setPaused(true);
        shadowOf(app).clearNextStartedActivities();
        HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // The help screen's jump button finishes it without starting another activity.
        helpScreen.findViewById(R.id.activity_help_jump).performClick();
        assertTrue(helpScreen.isFinishing());
        assertNull(shadowOf(helpScreen).getNextStartedActivity());

        main.getToolbar().getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // With no drives stored, the share text is built from the English total "0 minutes".
        assertEquals(app.getString(R.string.main_share_text, "0 minutes"), share.getStringExtra(Intent.EXTRA_TEXT));

    }
}

/*
 * Robolectric tests of DrivingService during a drive. Ringing calls and received SMS are logged as
 * reports and may be answered with the stored auto-reply text, subject to the contact list, VIP
 * list, roaming, country and a connected car audio device. Ending the service stores the drive and
 * broadcasts its summary. setUp resets static singletons kept between tests, registers an SMS
 * system service and loads a fixed contact list; each test then acts through the TelephonyManager,
 * SmsManager and BluetoothAdapter shadows, idling the main looper so listener callbacks run before
 * checks.
 */
package cat.gencat.mobi.conduint.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.ServiceManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.internal.telephony.ISms;

import cat.gencat.mobi.conduint.TestContacts;
import cat.gencat.mobi.conduint.beans.ContactConduint;
import cat.gencat.mobi.conduint.beans.DrivingData;
import cat.gencat.mobi.conduint.beans.LastReport;
import cat.gencat.mobi.conduint.beans.MonthData;
import cat.gencat.mobi.conduint.beans.PreferencesConduint;
import cat.gencat.mobi.conduint.beans.Report;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.data.database.DatabaseHandler;
import cat.gencat.mobi.conduint.utils.BluetoothUtils;
import cat.gencat.mobi.conduint.utils.DateUtilsConduint;
import cat.gencat.mobi.conduint.view.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DrivingServiceCallsTest {

    /**
     * UNKNOWN is the only number absent from the contact list. PIERRE carries a country prefix,
     * and OFFICE is a contact the auto-reply rules treat as a landline.
     */
    private static final String ANNA = "612345678", BERNAT = "677777777", OFFICE = "934567890",
            PIERRE = "+33698765432", UNKNOWN = "655555555", MESSAGE = "Conduint, et truco després";

    private Application app;
    /**
     * Last drive-finished broadcast, captured by the receiver registered in setUp; null until that
     * broadcast arrives.
     */
    private Intent finished;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // LocalBroadcastManager keeps one static instance tied to the context it was first created
        // with; clearing it gives this test a new one with no receivers from earlier tests.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        BluetoothUtils.bluetoothUtils = null;
        // Clearing makes sent() return null until the service sends a message.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        DatabaseHandler.databaseHandler = null;
        FrontControllerConduint.getInstance().getConfigurationBO().setVersionCodeApp(app);
        preferences(true, true, true);
        // Sets the network country that the same-country rule is exercised against.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("es");
        // Registers an isms binder service built as a dynamic proxy: asBinder returns the
        // registered service itself, methods returning int answer 1, those returning boolean
        // answer false, and all others null.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? ServiceManager.getService("isms")
                        : method.getReturnType() == int.class ? (Object) 1 : method.getReturnType() == boolean.class ? false : null));
        // Report photos come from this static list: Anna's report shows this photo, not the empty
        // one in her VIP entry below.
        MainActivity.contacts = new ArrayList<>(Arrays.asList(contact("Anna", ANNA, "content://photo/1"),
                contact("Bernat", BERNAT, ""), contact("Oficina", OFFICE, ""), contact("Pierre", PIERRE, "")));
        // Only Anna is VIP, so a call from her sets the VIP flag at the end of the drive and one
        // from Bernat does not.
        FrontControllerConduint.getInstance().getContactsBO().saveContactsVip(app, Arrays.asList(contact("Anna", ANNA, "")));
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished = intent;
            }
        }, new IntentFilter("cat.gencat.mobi.conduint.view.activity.DrivingActivity.TASK_FINISH_SERVICE_DRIVING"));
    }

    /** A call from a contact is logged and answered once a minute. */
    @Test
    public void callFromContactIsLoggedAndAnsweredOnce() {
        startDriving();
        call(ANNA);
        Report report = reports().get(0);
        assertEquals(DrivingService.STATE_CALL, report.getType());
        assertEquals("Anna", report.getName());
        assertEquals("content://photo/1", report.getPhoto());
        assertEquals(DateUtilsConduint.getInstance().getDayMounthYearFormatted(), report.getDate());
        assertTrue(report.isAutoReply());
        assertEquals(ANNA, sent().getDestinationAddress());
        assertEquals(MESSAGE, String.join("", sent().getParts()));
        // Cleared so the null at the end shows the second call within the minute sent nothing.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        call(ANNA);
        assertEquals(2, reports().size());
        assertFalse(reports().get(0).isAutoReply());
        assertNull(sent());
    }

    /** An SMS from a contact reaches the service through the manifest receiver. */
    @Test
    public void smsFromContactIsLoggedAndAnswered() {
        startDriving();
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // The sender digits include the country prefix, so both the report and the reply use "+34"
        // followed by ANNA.
        sms.putExtra("pdus", new Object[]{pdu("34" + ANNA)});
        sms.putExtra("format", "3gpp");
        // Sent to the application, so it reaches manifest-declared receivers; idle delivers it.
        app.sendBroadcast(sms);
        idle();
        Report report = reports().get(0);
        assertEquals(DrivingService.STATE_SMS, report.getType());
        assertEquals("Anna", report.getName());
        assertEquals("+34" + ANNA, report.getNumber());
        assertTrue(report.isAutoReply());
        assertEquals("+34" + ANNA, sent().getDestinationAddress());
    }

    /** No automatic SMS with auto-reply off, to unknown, landline, while roaming or abroad. */
    @Test
    public void noAutoReplyWhenTheRulesForbidIt() {
        startDriving();
        // Five calls, none answered: Anna with auto-reply off, an unknown number, the office
        // landline, Anna while the network roams, and Pierre with the same-country flag on.
        preferences(false, true, true);
        call(ANNA);
        preferences(true, true, true);
        call(UNKNOWN);
        call(OFFICE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
        call(ANNA);
        shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(false);
        call(PIERRE);
        assertNull(sent());
        assertEquals(5, reports().size());
        // Reports come newest first (in the first test index 0 is the later call), so index 3 is
        // the UNKNOWN call, which has no contact name.
        assertNull(reports().get(3).getName());
        // at home, allowing data roaming is not roaming
        Settings.Secure.putInt(app.getContentResolver(), "data_roaming", 1);
        preferences(true, true, false);
        call(BERNAT);
        assertEquals(BERNAT, sent().getDestinationAddress());
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
        // With the roaming and same-country flags both off, Pierre is answered even while the
        // network roams.
        preferences(true, false, false);
        call(PIERRE);
        assertEquals(PIERRE, sent().getDestinationAddress());
    }

    /** A connected car audio device stops the automatic SMS, from the start and by ACL events. */
    @Test
    public void handsFreeStopsAutoReply() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice car = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(car).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO)));
        // The headset proxy lists the car audio device as connected, and the adapter reports the
        // headset profile connected, all before the service starts.
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(car);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        startDriving();
        call(ANNA);
        assertNull(sent());
        // An ACL disconnect of that device lets the next call be answered; the ACL connect below
        // stops replies again.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        idle();
        call(BERNAT);
        assertEquals(BERNAT, sent().getDestinationAddress());
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        idle();
        call(ANNA);
        assertNull(sent());
        // Every call is logged, whether answered or not.
        assertEquals(3, reports().size());
    }

    /** A VIP caller makes the end of driving report the VIP flag and the active time. */
    @Test
    public void vipCallerIsReportedWhenDrivingEnds() {
        long before = System.currentTimeMillis();
        ServiceController<DrivingService> service = startDriving();
        call(ANNA);
        service.destroy();
        idle();
        long seconds = finished.getLongExtra("cat.gencat.mobi.conduint.view.activity.DrivingActivity.PARAM_SERVICE_SECONDS", -1);
        // The default of -1 fails the lower bound if the extra is missing; the upper bound,
        // elapsed milliseconds, is looser than elapsed seconds.
        assertTrue(seconds >= 0 && seconds <= System.currentTimeMillis() - before);
        assertTrue(finished.getBooleanExtra("cat.gencat.mobi.conduint.view.activity.DrivingActivity.PARAM_SERVICE_VIP_CALL_OR_SMS", false));
    }

    /** Ending the drive stores the last report, one drive and its month. */
    @Test
    public void destroyingStoresTheDrive() {
        ServiceController<DrivingService> service = startDriving();
        call(BERNAT);
        service.destroy();
        idle();
        // Bernat is not VIP, so the flag is false; a default of true makes a missing extra fail.
        assertFalse(finished.getBooleanExtra("cat.gencat.mobi.conduint.view.activity.DrivingActivity.PARAM_SERVICE_VIP_CALL_OR_SMS", true));
        Calendar today = Calendar.getInstance();
        LastReport last = FrontControllerConduint.getInstance().getReportBO().getLastReport(app);
        assertEquals(DateUtilsConduint.getInstance().getDayMounthYearFormatted(), last.getDate());
        // Hour of the drive as two digits, a dot and two digits, for example 09.45.
        assertTrue(last.getHour().matches("\\d\\d\\.\\d\\d"));
        // The test's drive is expected to format the same as a duration of 0.
        assertEquals(DateUtilsConduint.getInstance().getTime(app, 0), last.getTime());
        assertEquals(BERNAT, last.getReports().get(0).getNumber());
        assertEquals(1, last.getReports().size());
        List<DrivingData> drives = FrontControllerConduint.getInstance().getDrivingsBO().getAllDrivings(app);
        assertEquals(1, drives.size());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), drives.get(0).getDay());
        assertEquals(last.getHour(), drives.get(0).getHour());
        assertEquals(last.getTime(), drives.get(0).getDuration());
        List<MonthData> months = FrontControllerConduint.getInstance().getMonthsBO().getAllMonths(app);
        assertEquals(1, months.size());
        // Calendar.MONTH counts from 0, so the stored month is expected to run from 1 to 12.
        assertEquals(today.get(Calendar.MONTH) + 1, months.get(0).getMonth());
        assertEquals(today.get(Calendar.YEAR), months.get(0).getYear());
    }

    /** The contacts job the driving service enqueues broadcasts the phone's contacts, if allowed. */
    @Test
    public void contactsJobBroadcastsTheContacts() throws Exception {
        TestContacts.register(new String[]{"Anna", ANNA, "content://photo/1"}, new String[]{"Bernat", BERNAT, null});
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        startDriving();
        List<ContactConduint> contacts = runContactsJob();
        assertEquals(2, contacts.size());
        assertEquals("Anna", contacts.get(0).getName());
        assertEquals(ANNA, contacts.get(0).getNumber());
        assertEquals("content://photo/1", contacts.get(0).getPhoto());
        // Bernat's null photo is turned into an empty string.
        assertEquals("", contacts.get(1).getPhoto());
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        // With the permission denied, no contact list reaches the receiver.
        assertNull(runContactsJob());
    }

    @SuppressWarnings("unchecked")
    private List<ContactConduint> runContactsJob() throws Exception {
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(LoadContactsIntentService.JOB_ID);
        assertEquals(LoadContactsIntentService.class.getName(), job.getService().getClassName());
        List<JobWorkItem> work = new ArrayList<>(Arrays.asList(new JobWorkItem(new Intent(app, LoadContactsIntentService.class))));
        IJobCallback callback = (IJobCallback) Proxy.newProxyInstance(IJobCallback.class.getClassLoader(),
                new Class<?>[]{IJobCallback.class}, (proxy, method, args) -> method.getName().equals("dequeueWork")
                        ? (work.isEmpty() ? null : work.remove(0)) : method.getReturnType() == boolean.class ? true : null);
        Binder binder = new Binder();
        binder.attachInterface(callback, IJobCallback.class.getName());
        // Single-element holder, because the anonymous receiver can only write into an effectively
        // final variable.
        Object[] received = {null};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = intent.getSerializableExtra(LoadContactsIntentService.PARAM_CONTACTS);
            }
        }, new IntentFilter(LoadContactsIntentService.TASK_LOAD_CONTACTS_FINISHED));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        IJobService.Stub.asInterface(Robolectric.buildService(LoadContactsIntentService.class).create().get()
                .onBind(new Intent())).startJob(new JobParameters(binder, null, job.getId(), job.getExtras(),
                Bundle.EMPTY, null, 0, false, false, false, null, null, null));
        idle();
        return (List<ContactConduint>) received[0];
    }

    /**
     * Creates the service without a start command; idling runs what onCreate posted before the
     * test acts.
     */
    private ServiceController<DrivingService> startDriving() {
        ServiceController<DrivingService> service = Robolectric.buildService(DrivingService.class).create();
        idle();
        return service;
    }

    /**
     * One ring from the number followed by a hang-up; idling delivers both state changes to the
     * service's listeners.
     */
    private void call(String number) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        idle();
    }

    /**
     * Read-modify-write of the three auto-reply flags, always with MESSAGE as the reply text.
     */
    private void preferences(boolean autoReply, boolean roaming, boolean sameCountry) {
        PreferencesConduint preferences = FrontControllerConduint.getInstance().getConfigurationBO().getPreferences(app);
        preferences.setAutoReply(autoReply);
        preferences.setAutoReplyRoaming(roaming);
        preferences.setAutoReplyInSameCountry(sameCountry);
        preferences.setAutoReplyMessage(MESSAGE);
        FrontControllerConduint.getInstance().getConfigurationBO().setPreferences(app, preferences);
    }

    private List<Report> reports() {
        return FrontControllerConduint.getInstance().getReportBO().getAllReports(app);
    }

    /**
     * Last multipart SMS the shadow recorded, or null after a clear or when none was sent.
     */
    private ShadowSmsManager.TextMultipartParams sent() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    private static ContactConduint contact(String name, String number, String photo) {
        ContactConduint contact = new ContactConduint();
        contact.setName(name);
        contact.setNumber(number);
        contact.setPhoto(photo);
        return contact;
    }

    /**
     * Builds the PDU put in the test SMS broadcast, with the given digits as sender. The length
     * byte is the digit count; digits are then packed two per byte, each pair's digits swapped and
     * an odd count padded with F. For example, "34612345678" has 11 digits, is padded to
     * "34612345678F" and is written as 0x43, 0x16, 0x32, 0x54, 0x76, 0xF8, followed by ten fixed
     * bytes.
     */
    private static byte[] pdu(String digits) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        out.write(digits.length());
        out.write(0x91);
        String padded = digits.length() % 2 == 1 ? digits + "F" : digits;
        for (int i = 0; i < padded.length(); i += 2) {
            out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        out.write(new byte[]{0, 0, 0x52, 0x10, 0x10, 0x21, 0x43, 0, 0, 0}, 0, 10);
        return out.toByteArray();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package cat.gencat.mobi.conduint.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cat.gencat.mobi.conduint.beans.Constants;
import cat.gencat.mobi.conduint.beans.ContactConduint;
import cat.gencat.mobi.conduint.beans.DrivingData;
import cat.gencat.mobi.conduint.beans.LastReport;
import cat.gencat.mobi.conduint.beans.MonthData;
import cat.gencat.mobi.conduint.beans.PreferencesConduint;
import cat.gencat.mobi.conduint.beans.Report;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.listener.ConduintPhoneStateListener;
import cat.gencat.mobi.conduint.utils.BluetoothUtils;
import cat.gencat.mobi.conduint.utils.CallUtils;
import cat.gencat.mobi.conduint.utils.DateUtilsConduint;
import cat.gencat.mobi.conduint.utils.DriveDetectionUtils;
import cat.gencat.mobi.conduint.utils.NotificationUtils;
import cat.gencat.mobi.conduint.utils.ViewReportsUtils;
import cat.gencat.mobi.conduint.view.activity.DrivingActivity;
import cat.gencat.mobi.conduint.view.activity.MainActivity;

import java.util.Calendar;
import java.util.List;

/**
 * Service that check if telephone is picked up or is rejected
 * Check if the telephone is detected by Bluetooth device.
 * <p>
 * If the telephone is in driving state and is not handsfree,
 * send a sms to the user launching call.
 */

public class DrivingService extends Service {

    //--------------------------------------------------------------------------------------------//
    //Constants

    /**
     * Task launched to check the detected Bluetooth state.
     */
    public static final String TASK_BLUETOOTH_STATE = "cat.gencat.mobi.conduint.listener.DrivingService.TASK_BLUETOOTH_STATE";
    /**
     * Boolean extra that is true while a handsfree Bluetooth device is connected.
     */
    public static final String PARAM_BLUETOOTH_DEVICES_CONNECTED = "cat.gencat.mobi.conduint.listener.DrivingService.PARAM_BLUETOOTH_DEVICES_CONNECTED";

    /**
     * Task launched when telephone is picked up or it has been rejected
     */
    public static final String TASK_PHONE_STATE = "cat.gencat.mobi.conduint.listener.DrivingService.TASK_PHONE_STATE";
    public static final String TASK_PHONE_TYPE = "cat.gencat.mobi.conduint.listener.DrivingService.TASK_PHONE_TYPE";
    public static final String TASK_PHONE_CALL = "cat.gencat.mobi.conduint.listener.DrivingService.TASK_PHONE_CALL";
    public static final String TASK_PHONE_SMS = "cat.gencat.mobi.conduint.listener.DrivingService.TASK_PHONE_SMS";

    /**
     * Type codes given to createReport to mark a report as a call or an SMS.
     */
    public static final int STATE_CALL = 0;
    public static final int STATE_SMS = 1;
    public static final String PARAM_PHONE_NUMBER = "cat.gencat.mobi.conduint.listener.PARAM_PHONE_NUMBER";

    //--------------------------------------------------------------------------------------------//
    //Properties

    private final IBinder mBinder = new LocalBinder();

    //Bluetooth connection
    private boolean modeHandsfree = false;

    private Long startTimeMillis;
    /**
     * Captured when the service is created; onDestroy uses it to build the DrivingData for this
     * session.
     */
    private Calendar calendar;
    private LastReport lastReport;

    //Vips
    private List<ContactConduint> contactsVip;

    /**
     * Becomes true once any report number matches a VIP contact and is never reset while the
     * service lives; it is sent out in sendServiceTimeActive.
     */
    private boolean soundEffect = false;

    //Phone receiver
    private ConduintPhoneStateListener conduintPhoneStateListener;
    TelephonyManager telephonyManager;

    //Timer to show screen detection
    private Handler handler;

    //--------------------------------------------------------------------------------------------//
    //Implements

    /**
     * Receive the handsfree Bluetooth connection state.
     */
    private final BroadcastReceiver bluetoothStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // Stays false until the first broadcast arrives. When Bluetooth is unavailable the
            // receiver is never registered, so every incoming call is ended.
            modeHandsfree = extras.getBoolean(PARAM_BLUETOOTH_DEVICES_CONNECTED);
        }
    };

    /**
     * Hands each Bluetooth device that connects or disconnects during the drive to BluetoothUtils,
     * which broadcasts the handsfree state.
     */
    private final BroadcastReceiver bluetoothDevices = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothUtils.getInstance().sendHandsfreeState((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE),
                    BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction()));
        }
    };

    /**
     * Receiver of task stop_mode_conduint for stop this service and finish driving mode.
     */
    private final BroadcastReceiver stopDrivingMode = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };


    /**
     * Receiver of phone intent
     */
    private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Report report = null;

            Bundle extras = intent.getExtras();
            String phoneNumber = extras.getString(PARAM_PHONE_NUMBER);

            PreferencesConduint preferencesConduint = FrontControllerConduint.getInstance().getConfigurationBO().getPreferences(DrivingService.this);

            // The TASK_PHONE_TYPE extra selects the branch. A call is ended first when no
            // handsfree is connected, and the report then records whether an auto reply was sent.
            if (extras.getString(TASK_PHONE_TYPE).contentEquals(TASK_PHONE_CALL)) {
                if (!modeHandsfree) {
                    //Reject the call when no handsfree device is connected.
                    CallUtils.getInstance().killCall(DrivingService.this);
                }
                report = FrontControllerConduint.getInstance().getReportBO().createReport(MainActivity.contacts, phoneNumber, STATE_CALL);
                report.setAutoReply(autoReplyLogical(phoneNumber, preferencesConduint, report, lastReport));
                FrontControllerConduint.getInstance().getReportBO().addNewReport(DrivingService.this, report);
            } else if (extras.getString(TASK_PHONE_TYPE).contentEquals(TASK_PHONE_SMS)) {
                report = FrontControllerConduint.getInstance().getReportBO().createReport(MainActivity.contacts, phoneNumber, STATE_SMS);
                report.setAutoReply(autoReplyLogical(phoneNumber, preferencesConduint, report, lastReport));
                FrontControllerConduint.getInstance().getReportBO().addNewReport(DrivingService.this, report);
            }

            // Added only after autoReplyLogical has run, so the one-minute check compares against
            // the previous report and not this one.
            lastReport.addReport(report);

            vipLogical(report);

        }

    };

    /*BEGIN: Auxiliary functions*/
    private Runnable getRunnableCheckActivityStatus(){
        return new Runnable() {
            @Override
            public void run() {
                // Reschedules itself before checking, so the check repeats every 10 seconds until
                // onDestroy clears the handler.
                handler.postDelayed(getRunnableCheckActivityStatus(), Constants.DRIVING_TIME_TO_CHECK_ACTIVITY_OPEN);
                comproveActivityStatus();
            }
        };
    }

    /**
     * Check if DrivingActivity is opened. If not opens it.
     */
    private void comproveActivityStatus(){
        if(!FrontControllerConduint.getInstance().getConfigurationBO().getDrivingScreenIsOpen(this)){
            Intent intent = new Intent(getBaseContext(), DrivingActivity.class);
            // NEW_TASK is needed to start an activity from a service context; SINGLE_TOP avoids a
            // second copy when the screen is already on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getApplication().startActivity(intent);
        }
    }
    /*END: Auxiliary functions*/

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        displayDrivingNotification();
        // Calling startForeground again with the same id updates the notification instead of
        // adding another one.
        return START_STICKY;
    }

    /**
     * Register the phone, stop and Bluetooth receivers and start the driving screen timer.
     */
    @Override
    public void onCreate() {
        calendar = Calendar.getInstance();
        // Start time in milliseconds; onDestroy subtracts it to get the active time.
        startTimeMillis = System.currentTimeMillis();

        contactsVip = FrontControllerConduint.getInstance().getContactsBO().getContactsVip(this);

        //Add reference of last report to compare actual report
        lastReport = new LastReport();
        // The last report starts with the hour at which driving mode began.
        lastReport.setHour(DateUtilsConduint.getInstance().getHourCatFormat());

        LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver, new IntentFilter(TASK_PHONE_STATE));
        LocalBroadcastManager.getInstance(this).registerReceiver(stopDrivingMode, new IntentFilter(DriveDetectionService.STOP_MODE_CONDUINT));

        //listen bluetooth
        if (!BluetoothUtils.getInstance().bluetoothNotAvailable())
            LocalBroadcastManager.getInstance(this).registerReceiver(bluetoothStatus, new IntentFilter(TASK_BLUETOOTH_STATE));
        // If the telephony listener cannot be set up, the error is logged and the service keeps
        // running without call-state events.
        try {
            conduintPhoneStateListener =new ConduintPhoneStateListener(this);

            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(conduintPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        } catch (Exception e) {
            Log.e("Phone Receive Error", " " + e);
        }

        BluetoothUtils.getInstance().bluetoothConnectedWithHandsfreeInitialize(this);
        if (BluetoothUtils.getInstance().bluetoothIsActive(this)) {
            IntentFilter aclFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
            aclFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            registerReceiver(bluetoothDevices, aclFilter);
        }

        handler = new Handler(Looper.getMainLooper());
        // The first check that the driving screen is open runs 10 seconds after creation.
        handler.postDelayed(getRunnableCheckActivityStatus(), Constants.DRIVING_TIME_TO_CHECK_ACTIVITY_OPEN);

        //Load the rest of contacts.
        LoadContactsIntentService.enqueueWork(this, LoadContactsIntentService.class, LoadContactsIntentService.JOB_ID, new Intent(this, LoadContactsIntentService.class));

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private void hideDrivingNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.getInstance();
            stopForeground(true);
        }
    }

    private void displayDrivingNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NotificationUtils.CONDUINT_ANDROID_8_ID,
                    NotificationUtils.getInstance().android8PermanentNotification(this));
        }
    }

    @Override
    public void onDestroy() {

        hideDrivingNotification();

        // A null token removes every pending runnable, which ends the 10-second loop.
        handler.removeCallbacksAndMessages(null);

        // For example, a start at 1,000,000 ms and a destroy at 1,600,000 ms give 600,000 ms,
        // which is 10 minutes.
        long timeActive = System.currentTimeMillis() - startTimeMillis;

        lastReport.setDate(DateUtilsConduint.getInstance().getDayMounthYearFormatted());
        lastReport.setTime(DateUtilsConduint.getInstance().getTime(this, timeActive));

        // Order matters: the last report is saved first, the driving data is built from it, and
        // the month data is built from the driving data.
        FrontControllerConduint.getInstance().getReportBO().saveLastReport(this, lastReport);

        DrivingData drivingData = FrontControllerConduint.getInstance().getDrivingsBO().createDrivingData(lastReport, calendar);

        FrontControllerConduint.getInstance().getDrivingsBO().setDriving(this, drivingData);

        MonthData monthData = FrontControllerConduint.getInstance().getMonthsBO().createMonthData(drivingData);

        FrontControllerConduint.getInstance().getMonthsBO().addMonth(this, monthData);

        // Any exception while unregistering is ignored; bluetoothStatus is only registered when
        // Bluetooth is available, and bluetoothDevices (last) when it is active.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stopDrivingMode);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(bluetoothStatus);
            unregisterReceiver(bluetoothDevices);
        } catch (Exception e) {
        }

        long endTime = System.currentTimeMillis();

        // The value is in milliseconds even though the extra key says seconds.
        sendServiceTimeActive(timeActive);

        removePhoneListener();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class LocalBinder extends Binder {
        DrivingService getService() {
            // Return this instance so clients can call public methods
            return DrivingService.this;
        }
    }

    //--------------------------------------------------------------------------------------------//
    //Functions

    public void removePhoneListener(){
        //Remove listener
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(conduintPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    public void sendServiceTimeActive(long timeActiveMillis) {
        Intent intent = new Intent(DrivingActivity.TASK_FINISH_SERVICE_DRIVING);
        // Receivers get the active time and whether any VIP called or texted during the session.
        intent.putExtra(DrivingActivity.PARAM_SERVICE_MILLI_SECONDS, timeActiveMillis);
        intent.putExtra(DrivingActivity.PARAM_SERVICE_VIP_CALL_OR_SMS, soundEffect);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    //Sends the automatic reply SMS when all the conditions hold and returns whether it was sent.
    private boolean autoReplyLogical(String phoneNumber, PreferencesConduint preferencesConduint, Report report, LastReport lastReport) {
        //----------------------logical to send automatic SMS--------------------------------------//

            /*If is call, check if the handsfree is connected*/
        if (!modeHandsfree &&
                //We check if the auto reply is enable on the SharedPreferences
                //We check if is NOT land line
                preferencesConduint.isAutoReply()
                && ViewReportsUtils.getInstance().isMobilePhoneNumber(phoneNumber)
                && !DriveDetectionUtils.getInstance().isNameNullOrEmpty(report)
                && DriveDetectionUtils.getInstance().isMoreThanOneMinuteFromLastOne(report, lastReport)
                && CallUtils.getInstance().sendSMSDependsCase(this, preferencesConduint, report.getNumber())
                ) {
            // Reached only when every check above passes, because the && chain stops at the first
            // false; sendSMSDependsCase runs last. The SMS goes to the caller's number.
            CallUtils.getInstance().sendSMS(phoneNumber, preferencesConduint.getAutoReplyMessage());
            return true;
        }
        return false;
    }

    /**
     * Active the vip sound effect to notify the user
     */
    private void vipLogical(Report report) {
        // PhoneNumberUtils.compare accepts different formattings of the same number. The loop
        // stops at the first match, and an empty VIP list leaves soundEffect unchanged.
        for (ContactConduint contactVip : contactsVip) {
            //If is the number is in the contacts vips
            if (PhoneNumberUtils.compare(report.getNumber(), contactVip.getNumber())) {
                soundEffect = true;
                break;
            }
        }
    }

}

/*
 * Runs the full-screen driving screen for one driving session, from start until the session ends.
 * onCreate checks a stored driving flag, silences the device, starts DrivingService and registers
 * a local receiver for the service's finish broadcast. It also starts a clock loop that refreshes
 * the time label once per update interval. When the finish broadcast arrives, the elapsed time is
 * converted to hours and minutes, added to a stored total, and the screen returns to MainActivity
 * and clears the driving flag. The stop button either stops the service directly or, for sessions
 * started by drive detection, offers to pause or disable detection first.
 */
package cat.gencat.mobi.conduint.view.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.analytics.ScreenName;
import cat.gencat.mobi.conduint.analytics.driving.DrivingTracker;
import cat.gencat.mobi.conduint.beans.Constants;
import cat.gencat.mobi.conduint.beans.PreferencesConduint;
import cat.gencat.mobi.conduint.beans.TimeConduint;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.service.DriveDetectionService;
import cat.gencat.mobi.conduint.service.DrivingService;
import cat.gencat.mobi.conduint.service.SendLogDataIntentService;
import cat.gencat.mobi.conduint.service.TimerDriveDetectionService;
import cat.gencat.mobi.conduint.utils.AudioUtils;
import cat.gencat.mobi.conduint.utils.DateUtilsConduint;
import cat.gencat.mobi.conduint.utils.PermissionsUtils;

public class DrivingActivity extends GeneralActivity implements View.OnClickListener {

    /**
     * Extra key for the session length carried by the finish broadcast; the receiver reads it with
     * getLong as milliseconds.
     */
    public final static String PARAM_SERVICE_MILLI_SECONDS = "cat.gencat.mobi.conduint.view.activity.DrivingActivity.PARAM_SERVICE_SECONDS";
    public final static String PARAM_SERVICE_VIP_CALL_OR_SMS = "cat.gencat.mobi.conduint.view.activity.DrivingActivity.PARAM_SERVICE_VIP_CALL_OR_SMS";
    /**
     * Action of the local broadcast that finishService is registered for in onCreate.
     */
    public final static String TASK_FINISH_SERVICE_DRIVING = "cat.gencat.mobi.conduint.view.activity.DrivingActivity.TASK_FINISH_SERVICE_DRIVING";
    /**
     * Boolean extra set on the intent that opens this screen when drive detection started it;
     * onCreate copies it into drivingDetectionActive.
     */
    public final static String PARAM_DRIVE_DETECTION_ACTIVATE = "cat.gencat.mobi.conduint.view.activity.DrivingActivity.PARAM_DRIVE_DETECTION_ACTIVATE";
    /**
     * Put on the MainActivity intent when a detection-started session ends through the finish
     * broadcast.
     */
    public final static String PARAM_DRIVE_DETECTION_DEACTIVATE = "cat.gencat.mobi.conduint.view.activity.DrivingActivity.PARAM_DRIVE_DETECTION_DEACTIVATE";

    private TextView day;
    private TextView dayDetail;
    private TextView hour;
    private TextView autoReply;

    /**
     * Stays null until startDrivingService runs, so stopDrivingService does nothing if onCreate
     * left early because the driving flag was off.
     */
    private Intent drivingService;

    private Handler mHandler;
    /**
     * Keeps mRunnable rescheduling itself; startClock sets it and onDestroy clears it.
     */
    private boolean mActive;

    private boolean drivingDetectionActive = false;

    /**
     * Set when the 112 option has already opened MainActivity under the dialer, so a later finish
     * broadcast does not open MainActivity a second time.
     */
    private boolean callEmergencyClick = false;
    /**
     * Taken from the finish broadcast; when true, a sound effect plays after the screen finishes.
     */
    boolean vipCall = false;

    //Analytics
    DrivingTracker drivingTracker;

    /**
     * Must run after super.onCreate, because GeneralActivity.onCreate is what creates
     * trackerProvider.
     */
    private void inject(){
        this.drivingTracker = trackerProvider.provideDrivingTracker();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Stores that the driving screen is visible; onStop stores false again, so the value
        // follows visibility rather than the activity's lifetime.
        FrontControllerConduint.getInstance().getConfigurationBO().setDrivingScreenIsOpen(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FrontControllerConduint.getInstance().getConfigurationBO().setDrivingScreenIsOpen(this, false);
    }

    //Runnable
    private final Runnable mRunnable = new Runnable() {

        // Runs on the main looper and posts itself again after DRIVING_TIME_ONE_MINUTES_UPDATE, so
        // the label keeps updating until mActive becomes false.
        public void run() {
            if (mActive) {
                if (hour != null){
                    hour.setText(DateUtilsConduint.getInstance().getTimeCat());
                }
                mHandler.postDelayed(mRunnable, Constants.DRIVING_TIME_ONE_MINUTES_UPDATE);
            }
        }
    };

    final private BroadcastReceiver finishService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // Missing keys read as 0 and false, which gives a zero-length time and no sound
            // effect.
            long milliSeconds = extras.getLong(PARAM_SERVICE_MILLI_SECONDS);
            vipCall = extras.getBoolean(PARAM_SERVICE_VIP_CALL_OR_SMS);

            TimeConduint time = new TimeConduint();
            time.setSeconds(0);
            // Worked example: 5,400,000 ms / 60,000 = 90 minutes, and 90 % 60 = 30; 5,400,000 /
            // 3,600,000 = 1 hour, and 1 % 24 = 1. The result is 1 h 30 min. Seconds are dropped,
            // and whole days wrap away through % 24.
            time.setMinutes((int) ((milliSeconds / (1000*60)) % 60));
            time.setHours((int) ((milliSeconds / (1000*60*60)) % 24));

            // The time is added to the stored total before finishActivity runs, so it is recorded
            // even though the screen then closes.
            FrontControllerConduint.getInstance().getConfigurationBO().addTimeToTotal(context, time);
            finishActivity(time);

            if (vipCall){
                AudioUtils.getInstance().sendSoundEffect(DrivingActivity.this);
            }
        }
    };

    /**
     * If the 112 option already opened MainActivity, only the flag is reset; otherwise
     * MainActivity is opened, with the deactivate extra for detection-started sessions. Both paths
     * clear the driving flag and finish.
     */
    private void finishActivity(TimeConduint time) {

        if (callEmergencyClick){
            callEmergencyClick = false;
        }else{
            Intent intent = new Intent(DrivingActivity.this, MainActivity.class);
            if (drivingDetectionActive) {
                intent.putExtra(PARAM_DRIVE_DETECTION_DEACTIVATE, true);
            }
            startActivity(intent);
        }

        //Borramos la variable de que la app está en driving
        FrontControllerConduint.getInstance().getConfigurationBO().setFlagDriving(this, false);
        finish();
    }

    /**
     * Starts SendLogDataIntentService with the session time and whether drive detection started
     * the session.
     */
    private void sendDataLog(TimeConduint time) {
        Intent intent = new Intent(this, SendLogDataIntentService.class);
        intent.putExtra(SendLogDataIntentService.PARAM_TIME, time);
        intent.putExtra(SendLogDataIntentService.PARAM_DRIVE_DETECTION_ACTIVE, drivingDetectionActive);
        startService(intent);
    }

    @Override
    protected ScreenName getScreenName(){
        return ScreenName.DRIVING;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.inject();

        //included flag from the service from driving detection
        Intent intent = getIntent();
        // The extra defaults to false when missing, so a plain launch counts as a manual session.
        if (intent != null) {
            drivingDetectionActive = intent.getBooleanExtra(PARAM_DRIVE_DETECTION_ACTIVATE, false);
        }

        // When the stored driving flag is off, the screen goes straight to MainActivity. The
        // service is not started and the receiver is not registered, but onDestroy still runs its
        // cleanup.
        if (!FrontControllerConduint.getInstance().getConfigurationBO().getFlagDriving(this)) {
            startActivity(new Intent(this, MainActivity.class));
            FrontControllerConduint.getInstance().getConfigurationBO().setFlagDriving(this, false);
            finish();
        } else {
            // Called before setContentView so the window flags apply to the first layout.
            fullScreenMode();

            setContentView(R.layout.activity_driving);

            mHandler = new Handler(Looper.getMainLooper());
            // The clock is posted before the views are looked up. The post runs only after
            // onCreate returns on the main thread, and by then hour has been assigned.
            startClock();

            ImageView option = (ImageView) findViewById(R.id.activity_driving_stop_bt);

            day = (TextView) findViewById(R.id.activity_driving_day);
            dayDetail = (TextView) findViewById(R.id.activity_driving_day_numbers);
            hour = (TextView) findViewById(R.id.activity_driving_hour);
            autoReply = (TextView) findViewById(R.id.activity_driving_autoreply_tv);
            LinearLayout call112 = (LinearLayout) findViewById(R.id.activity_driving_112_ll);

            option.setOnClickListener(this);
            call112.setOnClickListener(this);

            // Silences the device for the session; onDestroy calls soundDevice as the counterpart.
            AudioUtils.getInstance().silentDevice(this, this);

            startDrivingService();

            // Registered after the service is started and unregistered in onDestroy.
            LocalBroadcastManager.getInstance(this).registerReceiver(finishService,
                    new IntentFilter(TASK_FINISH_SERVICE_DRIVING));

            paintInfo();
        }
    }

    private void paintInfo() {
        //pintamos el dia
        day.setText(DateUtilsConduint.getInstance().getNameOfDay(this));
        dayDetail.setText(DateUtilsConduint.getInstance().getDateDetailed(this));

        //pintamos si o no autorespuesta
        PreferencesConduint preferencesConduint = FrontControllerConduint.getInstance().getConfigurationBO().getPreferences(this);
        // The label shows the auto-reply preference as it is when the screen opens; it is not
        // refreshed later.
        boolean active = preferencesConduint.isAutoReply();
        //pintamos si activada la autoreply o no
        if (active) {
            autoReply.setText(getString(R.string.driving_autoreply_activate));
        } else {
            autoReply.setText(getString(R.string.driving_autoreply_deactivate));
        }
    }

    //METHODS
    private void startClock() {
        mActive = true;
        mHandler.post(mRunnable);
    }

    private void fullScreenMode() {
        // From API 30 the content is laid out behind the system bars; older versions use the
        // FLAG_FULLSCREEN window flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The empty body ignores Back, so the screen closes only through the stop button, the 112
     * option or the finish broadcast.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_driving_stop_bt) {
            //Send analytics
            this.drivingTracker.sendDrivingStopEvent();
            processStopMode();
        } else if (v.getId() == R.id.activity_driving_112_ll) {
            // ACTION_DIAL only opens the dialer with 112 filled in; the CALL_PHONE permission is
            // still required before this path continues.
            Intent callIntentAction = new Intent(Intent.ACTION_DIAL);
            callIntentAction.setData(Uri.fromParts("tel", Constants.DRIVING_CALL_112, null));
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                // MainActivity is started first so it sits under the dialer. callEmergencyClick is
                // then set before the service is stopped, so a later finish broadcast does not
                // open MainActivity again.
                startActivity(new Intent(this, MainActivity.class));
                startActivityForResult(callIntentAction, 1);
                callEmergencyClick = true;
                stopDrivingService();
            } else {
                // Without the permission, the user is only asked for it; the session keeps
                // running.
                PermissionsUtils.getInstance().showCheckedPermission(this, Manifest.permission.CALL_PHONE, Constants.PERMISSIONS_REQUEST_CODE);
            }
        }
    }

    private void processStopMode() {
        // Detection-started sessions get a choice dialog; manual sessions stop the service at
        // once.
        if (drivingDetectionActive) {
            showAlertDialog();
        } else {
            stopDrivingService();
        }
    }

    /**
     * This method shows an AlertDialog to the user, in order to disable the driving detection for a while, to
     * wake it up again later, or to disable it permanently, stopping the driving service.
     */
    private void showAlertDialog() {

        CharSequence stopOptions[] = new CharSequence[] {getString(R.string.driving_dialog_item_minutes),
                getString(R.string.driving_dialog_item_permanent) };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.driving_dialog_title));
        builder.setItems(stopOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which follows the order of stopOptions: 0 is the temporary pause and 1 is the
                // permanent disable. Dismissing the dialog selects nothing, so the service keeps
                // running.
                switch (which){
                    case 0:
                        //temporarily
                        //set the actual timestamp to look for stop the DriveDetection service
                        FrontControllerConduint.getInstance().getConfigurationBO().setTimerServiceTimestamp(DrivingActivity.this, System.currentTimeMillis());
                        FrontControllerConduint.getInstance().getConfigurationBO().setDateTimerDriveDetection(DrivingActivity.this, DateUtilsConduint.getInstance().getHourSum1CatFormat());
                        runServiceTimer();
                        stopDrivingService();
                        break;
                    case 1:
                        //permanently
                        removeDriveDetectionService();
                        stopDrivingService();
                        break;
                }

            }
        });
        builder.create().show();
    }

    /**
     * Both dialog choices disable drive detection; the temporary choice differs only in starting
     * TimerDriveDetectionService and in the stored timestamps.
     */
    private void runServiceTimer() {
        startService(new Intent(this, TimerDriveDetectionService.class));
        removeDriveDetectionService();
    }

    private void removeDriveDetectionService() {
        //Disable drive detection in the preferences and stop its service
        PreferencesConduint preferencesConduint = FrontControllerConduint.getInstance().getConfigurationBO().getPreferences(this);
        preferencesConduint.setDriveDetection(false);
        FrontControllerConduint.getInstance().getConfigurationBO().setPreferences(this, preferencesConduint);

        Intent intent = new Intent(this, DriveDetectionService.class);
        stopService(intent);
    }

    private void startDrivingService() {
        drivingService = new Intent(this, DrivingService.class);
        // From API 26, startForegroundService is used. Android requires a service started this way
        // to call startForeground shortly afterwards.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            startForegroundService(drivingService);
        }else{
            startService(drivingService);
        }
    }

    public void stopDrivingService() {
        // The null check covers the early-exit path of onCreate, where the service intent was
        // never created.
        if (drivingService != null) stopService(drivingService);
    }

    @Override
    protected void onDestroy() {
        // Any exception from unregistering is ignored, so the rest of the cleanup still runs.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishService);
        } catch (Exception e) {

        }

        AudioUtils.getInstance().soundDevice(this);
        // Ends the clock loop, so the destroyed screen is not kept updating.
        mActive = false;
        super.onDestroy();
    }

    @Override
    public String getToolbarTitle() {
        // Returns null because this screen calls no toolbar setup.
        return null;
    }
}

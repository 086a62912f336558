package cat.gencat.mobi.conduint.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import cat.gencat.mobi.conduint.beans.Constants;
import cat.gencat.mobi.conduint.beans.PreferencesConduint;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.utils.DateUtilsConduint;

/**
 * The only function of this service is check of the time from the last driving and check if
 * we need to enable the drive detection if is disabled for a long time.
 */
public class TimerDriveDetectionService extends Service {

    private Handler handler;

    public TimerDriveDetectionService() {
    }


    @Override
    public void onCreate() {
        // The timer is armed in onCreate, so it starts once per instance no matter how many start
        // commands arrive.
        configureTimer();
    }

    /**
     * Launch the check that starts the drive detection after one minute.
     */
    private void configureTimer() {
        handler = new Handler(Looper.getMainLooper());
        // The first check runs one minute after the service is created.
        handler.postDelayed(getRunnableCheckTimer(), Constants.DRIVING_TIME_ONE_MINUTES_UPDATE);
    }

    /**
     * Function that return runnable
     * @return runnable that checks the timer
     */
    private Runnable getRunnableCheckTimer(){
        return new Runnable() {
            @Override
            public void run() {
                // If the stored timestamp is less than an hour old, another check is posted a
                // minute later. For example, a timestamp 30 minutes old leads to about 30 more
                // checks before detection is enabled again.
                if (DateUtilsConduint.getInstance().majorOneHour(FrontControllerConduint.getInstance().getConfigurationBO().getTimerServiceTimestamp(TimerDriveDetectionService.this))) {
                    //Enable drive detection and stop this service.
                    initDriveDetectionService();
                    stopThisService();
                } else {
                    handler.postDelayed(getRunnableCheckTimer(), Constants.DRIVING_TIME_ONE_MINUTES_UPDATE);
                }
            }
        };
    }

    /**
     * Function to stop this service.
     */
    private void stopThisService() {
        stopSelf();
    }

    /**
     * Activate drive detection service again if is disabled.
     */
    private void initDriveDetectionService() {
        // Drive detection is forced on and saved before DriveDetectionService is started.
        PreferencesConduint preferencesConduint = FrontControllerConduint.getInstance().getConfigurationBO().getPreferences(this);
        preferencesConduint.setDriveDetection(true);
        FrontControllerConduint.getInstance().getConfigurationBO().setPreferences(this, preferencesConduint);
        if (preferencesConduint.isDriveDetection()) {
            Intent intent = new Intent(this, DriveDetectionService.class);
            this.startService(intent);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        // A stopped timer posts no further checks.
        handler.removeCallbacksAndMessages(null);
    }

    public class LocalBinder extends Binder {
        TimerDriveDetectionService getService() {
            return TimerDriveDetectionService.this;
        }
    }

}

/*
 * Detects driving by requesting Google activity recognition updates and handing each reported
 * activity to DriveDetectionUtils. onCreate goes to the foreground on Android 8 and later,
 * connects a GoogleApiClient only when Play Services is available, and registers a receiver for
 * TASK_DRIVE_DETECTION broadcasts. When the client connects, onConnected asks for periodic updates
 * that are delivered to ActivityRecognitionService through a PendingIntent. Each broadcast's
 * activity and confidence extras go to DriveDetectionUtils for processing. onDestroy undoes these
 * steps: it removes the updates, resets the detection data, unregisters the receiver and
 * disconnects the client.
 */
package cat.gencat.mobi.conduint.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cat.gencat.mobi.conduint.beans.Constants;
import cat.gencat.mobi.conduint.utils.DriveDetectionUtils;
import cat.gencat.mobi.conduint.utils.NotificationUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;

/**
 * Service ongoing to detected an user driving.
 */
public class DriveDetectionService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    //--------------------------------------------------------------------------------------------//
    //Constants

    /**
     * Task launched when we receive a new activity state
     */
    public static final String TASK_DRIVE_DETECTION = "cat.gencat.mobi.conduint.service.DriveDetectionService.TASK_DRIVE_DETECTION";

    /**
     * Task launched to stop the driving mode.
     */
    public static final String STOP_MODE_CONDUINT = "cat.gencat.mobi.conduint.service.DriveDetectionService.STOP_MODE_CONDUINT";

    /**
     * Extra keys read by the receiver; Bundle.getInt returns 0 when a key is absent.
     */
    public static final String ACTIVITY = "cat.gencat.mobi.conduint.service.DriveDetectionService.ACTIVITY";
    public static final String CONFIDENCE = "cat.gencat.mobi.conduint.service.DriveDetectionService.CONFIDENCE";

    //--------------------------------------------------------------------------------------------//
    //Properties

    private final IBinder mBinder = new DriveDetectionService.LocalBinder();

    /**
     * Set only in onConnected, so it stays null if the client never connects; onDestroy checks for
     * this.
     */
    private PendingIntent pIntent;

    //Google activity recognition.
    GoogleApiClient googleApiClient;

    //motion
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // Passes this service as the context together with the activity and confidence ints
            // from the broadcast.
            DriveDetectionUtils.getInstance().processRecognitionData(DriveDetectionService.this,
                    extras.getInt(ACTIVITY),
                    extras.getInt(CONFIDENCE));
            // Runs after processRecognitionData, so it reflects the data just processed.
            DriveDetectionUtils.getInstance().toastData(DriveDetectionService.this);
        }
    };

    //--------------------------------------------------------------------------------------------//
    //Implements
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Create and launch the Google service to detect activity.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Only API 26 and later run the service in the foreground with the permanent notification;
        // older versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NotificationUtils.CONDUINT_ANDROID_8_ID,
                    NotificationUtils.getInstance().android8PermanentNotification(this));
        }

        //Confiure and launch the initial Google service
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) ==
                ConnectionResult.SUCCESS) {
            // Built only when Play Services reports SUCCESS; otherwise googleApiClient stays null,
            // onConnected never runs and no updates are requested.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(ActivityRecognition.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            // The connection is asynchronous; its outcome arrives in onConnected or
            // onConnectionFailed.
            googleApiClient.connect();
        } else
            Toast.makeText(this, "Please install Google Play Service.", Toast.LENGTH_SHORT).show();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TASK_DRIVE_DETECTION);
        // Registered whatever the Play Services state, which the unconditional unregister in
        // onDestroy depends on; RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
        ContextCompat.registerReceiver(this, receiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    //-----------------------------------Google API
    @Override
    public void onConnected(Bundle bundle) {
        Intent intent = new Intent(this, ActivityRecognitionService.class);
        // A fixed request code of 0 with FLAG_UPDATE_CURRENT means a repeated connection reuses
        // the same PendingIntent rather than creating another one.
        pIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The refresh constant is the detection interval in milliseconds passed to
        // requestActivityUpdates.
        ActivityRecognition.getClient(this).requestActivityUpdates(Constants.DRIVE_DETECTION_REFRESH_TIME_STATE, pIntent);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logged; nothing here reconnects the client or requests updates again.
        Log.d("CONNECTION SUSPENDED", String.valueOf(i));
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("CONNECTION FAILED", String.valueOf(connectionResult.getErrorMessage()));
    }
    //------------------------------------------

    /**
     * Kill the Google service to finish the drive detection service.
     */
    @Override
    public void onDestroy() {
        if (pIntent != null) {
            // Removal must use the same PendingIntent that requested the updates.
            ActivityRecognition.getClient(this).removeActivityUpdates(pIntent);
        }
        DriveDetectionUtils.getInstance().resetDriveDetectionData(this);
        // Matches the registration made in onCreate.
        this.unregisterReceiver(receiver);
        //The client is only created when Google Play Services is available
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    //--------------------------------------------------------------------------------------------//
    //Local binder

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        /**
         * Package-private, so only clients in this package can reach the service instance through
         * the binder that onBind returns.
         */
        DriveDetectionService getService() {
            // Return this instance so clients can call public methods
            return DriveDetectionService.this;
        }
    }

}

package cat.gencat.mobi.conduint.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

/**
 * Receives the activity recognition results that Google Play services delivers through the
 * PendingIntent of DriveDetectionService, and hands the most probable activity on to it.
 */
public class ActivityRecognitionService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without a result does nothing.
        if (ActivityRecognitionResult.hasResult(intent)) {
            DetectedActivity detectedActivity = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();
            Intent task = new Intent(DriveDetectionService.TASK_DRIVE_DETECTION);
            // DriveDetectionService registers its receiver as not exported: the broadcast goes to
            // this app's own package.
            task.setPackage(getPackageName());
            task.putExtra(DriveDetectionService.ACTIVITY, detectedActivity.getType());
            task.putExtra(DriveDetectionService.CONFIDENCE, detectedActivity.getConfidence());
            sendBroadcast(task);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

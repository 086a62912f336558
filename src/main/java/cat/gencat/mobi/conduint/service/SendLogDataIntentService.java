package cat.gencat.mobi.conduint.service;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

public class SendLogDataIntentService extends JobIntentService {

    //--------------------------------------------------------------------------------------------//
    //Constants

    public static final String PARAM_TIME = "cat.gencat.mobi.conduint.service.SendLogDataIntentService.PARAM_TIME";
    /**
     * Extra keys that the intents for this service can carry; onHandleWork reads neither of them.
     */
    public static final String PARAM_DRIVE_DETECTION_ACTIVE = "cat.gencat.mobi.conduint.service.SendLogDataIntentService.DRIVE_DETECTION_ACTIVE";


    //--------------------------------------------------------------------------------------------//
    //Properties

    private boolean isRunning = false;

    //--------------------------------------------------------------------------------------------//
    //Implements

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // After the first start command, later starts on the same instance are ignored and return
        // START_NOT_STICKY.
        if (!isRunning) {
            isRunning = true;
            return super.onStartCommand(intent, flags, startId);
        } else {
            Log.d("SendLogDataService", "Not starting task, another one is still in progress.");
            return START_NOT_STICKY;
        }
    }

    /**
     * This method is invoked on the worker thread with a request to process. Only one Intent is
     * processed at a time, but the processing happens on a worker thread that runs independently
     * from other application logic. So, if this code takes a long time, it will hold up other
     * requests to the same JobIntentService, but it will not hold up anything else.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
    }
}

package cat.gencat.mobi.conduint.service;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cat.gencat.mobi.conduint.beans.ContactConduint;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;

import java.io.Serializable;
import java.util.List;

/**
 * Loads every contact from the device once and broadcasts the list locally with
 * TASK_LOAD_CONTACTS_FINISHED.
 */
public class LoadContactsIntentService extends JobIntentService {

    //--------------------------------------------------------------------------------------------//
    //Constants

    /**
     * Job id with which the work is enqueued.
     */
    public static final int JOB_ID = 1000;

    public static final int RESULT_UPDATE = 0;
    /**
     * Reported when the contact list is null; in that case no broadcast is sent.
     */
    public static final int RESULT_NOT_UPDATE = 1;

    public static final String TASK_LOAD_CONTACTS_FINISHED = "cat.gencat.mobi.conduint.service.LoadContactsIntentService.TASK_LOAD_CONTACTS_FINISHED";
    public static final String PARAM_CONTACTS = "cat.gencat.mobi.conduint.service.LoadContactsIntentService.PARAM_CONTACTS";


    //--------------------------------------------------------------------------------------------//
    //Properties

    private boolean isRunning = false;

    //--------------------------------------------------------------------------------------------//
    //Implements

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // After the first start command, later starts on the same instance are dropped with
        // START_NOT_STICKY.
        if (!isRunning) {
            isRunning = true;
            return super.onStartCommand(intent, flags, startId);
        } else {
            Log.d("LoadContactsService", "Not starting task, another one is still in progress.");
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
        // A null result means no update; listeners then receive nothing.
        List<ContactConduint> contacts = FrontControllerConduint.getInstance().getContactsBO().getAllContactsFromDevice(this);
        if (contacts != null) {
            notifyTaskEnded(RESULT_UPDATE, contacts);
        } else {
            notifyTaskEnded(RESULT_NOT_UPDATE, contacts);
        }
    }

    //--------------------------------------------------------------------------------------------//
    //Functions

    private void notifyTaskEnded(int result, List<ContactConduint> contactList) {
        Intent intent = new Intent(TASK_LOAD_CONTACTS_FINISHED);
        if(result == RESULT_UPDATE){
            // Listeners read the list back from PARAM_CONTACTS as a Serializable extra.
            intent.putExtra(PARAM_CONTACTS, (Serializable) contactList);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

    }
}

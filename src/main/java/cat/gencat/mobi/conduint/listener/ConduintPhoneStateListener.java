/*
 * Turns each ringing-state callback into an in-app broadcast on DrivingService.TASK_PHONE_STATE,
 * tagged as a call and carrying the caller's number; idle and off-hook states are only logged.
 */
package cat.gencat.mobi.conduint.listener;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cat.gencat.mobi.conduint.service.DrivingService;

/**
 * Class that is notified and reacts to phone state
 * changes.
 */
public class ConduintPhoneStateListener extends PhoneStateListener {

    /**
     * May be null; ringing is then logged but no broadcast is sent.
     */
    Context context;

    public ConduintPhoneStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Log.d("MyPhoneListener", state + "   incoming no:" + incomingNumber);

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.d("DEBUG", "IDLE");
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.d("DEBUG", "OFFHOOK");
                break;

            // Only this state produces a broadcast; there is no default branch, so any other state
            // value does nothing beyond the first log line.
            case TelephonyManager.CALL_STATE_RINGING:
                Log.d("DEBUG", "RINGING");

                if(this.context!=null) {

                    Intent intent = new Intent(DrivingService.TASK_PHONE_STATE);
                    intent.putExtra(DrivingService.TASK_PHONE_TYPE, DrivingService.TASK_PHONE_CALL);
                    intent.putExtra(DrivingService.PARAM_PHONE_NUMBER, incomingNumber);

                    // LocalBroadcastManager delivers only within this app's process, to receivers
                    // registered for the same action.
                    LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
                }

                break;
        }
    }
}

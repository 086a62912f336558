package cat.gencat.mobi.conduint.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cat.gencat.mobi.conduint.service.DrivingService;

import java.lang.reflect.Method;

/**
 * Hands each received SMS to DrivingService, which logs and answers it while driving.
 * Reacts to phone-state broadcasts. On ringing it shows the caller and tries to end the call. On
 * idle or off-hook it shows a hang-up message.
 */
public class CallAndSMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * Receives intents broadcast
     *
     * @param context Context
     * @param intent Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // An SMS intent has no EXTRA_STATE: it is handled before the phone-state lines.
        if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                Intent sms = new Intent(DrivingService.TASK_PHONE_STATE);
                sms.putExtra(DrivingService.TASK_PHONE_TYPE, DrivingService.TASK_PHONE_SMS);
                sms.putExtra(DrivingService.PARAM_PHONE_NUMBER, message.getOriginatingAddress());
                LocalBroadcastManager.getInstance(context).sendBroadcast(sms);
            }
            return;
        }

        // Ringing is checked first. Any state other than ringing, idle or off-hook does nothing.
        if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(
                TelephonyManager.EXTRA_STATE_RINGING)) {

            Toast.makeText(context, "Call from:" + intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER),
                    Toast.LENGTH_LONG).show();

            // The result is not checked, so the caller toast is shown whether or not the call
            // ends.
            killCall(context);

        } else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE)
                .equals(TelephonyManager.EXTRA_STATE_IDLE)
                || intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(
                TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            Toast.makeText(context, "Detected call hangup event",
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Ends the current incoming call.
     *
     * @param context Context source call
     * @return true is killing call is success else false
     */
    public boolean killCall(Context context) {
        try {
            // Get the boring old TelephonyManager.
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Get the getITelephony() method.
            Class classTelephony = Class.forName(telephonyManager.getClass().getName());
            // getDeclaredMethod only finds methods declared on that exact runtime class, not
            // inherited ones.
            Method methodGetITelephony = classTelephony.getDeclaredMethod("getITelephony");

            // Ignore that the method is supposed to be private.
            methodGetITelephony.setAccessible(true);

            // Invoke getITelephony() to get the ITelephony interface.
            Object telephonyInterface = methodGetITelephony.invoke(telephonyManager);

            // Get the endCall method from ITelephony.
            Class telephonyInterfaceClass =
                    Class.forName(telephonyInterface.getClass().getName());
            Method methodEndCall = telephonyInterfaceClass.getDeclaredMethod("endCall");

            // Invoke endCall.
            methodEndCall.invoke(telephonyInterface);

        } catch (Exception ex) { // Many things can go wrong with reflection calls
            // Any failure along the reflection chain, such as a missing method, denied access or
            // an invocation error, yields false instead of propagating.
            return false;
        }
        return true;
    }
}

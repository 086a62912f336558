/*
 * Sends the two SMS analytics events, enable and disable, by passing the matching SmsTracker type
 * string to the inherited sendEvent. The FirebaseAnalytics instance is handed to the EventTracker
 * superclass.
 */
package cat.gencat.mobi.conduint.analytics.sms;

import cat.gencat.mobi.conduint.analytics.EventTracker;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SmsTrackerImpl extends EventTracker implements SmsTracker {

    public SmsTrackerImpl(FirebaseAnalytics firebaseAnalytics) {
        super(firebaseAnalytics);
    }

    /**
     * GA - Esdeveniment Activa SMS
     *
     */
    @Override
    public void sendSmsEnableEvent(){
        sendEvent(CONTENT_TYPE_ENABLE_SMS);
    }

    @Override
    public void sendSmsDisableEvent(){
        sendEvent(CONTENT_TYPE_DISABLE_SMS);
    }
}

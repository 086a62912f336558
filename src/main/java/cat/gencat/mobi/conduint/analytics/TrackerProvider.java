/*
 * Builds analytics trackers that all report through one FirebaseAnalytics instance obtained from
 * the context given to the constructor. Each provide method returns a new tracker on every call,
 * wrapping that same instance, so screen, Bluetooth, driving, SMS, contact and help events reach
 * one analytics client.
 */
package cat.gencat.mobi.conduint.analytics;

import android.content.Context;

import cat.gencat.mobi.conduint.analytics.bluetooth.BluetoothTracker;
import cat.gencat.mobi.conduint.analytics.bluetooth.BluetoothTrackerImpl;
import cat.gencat.mobi.conduint.analytics.contacts.ContactTackerImpl;
import cat.gencat.mobi.conduint.analytics.contacts.ContactTracker;
import cat.gencat.mobi.conduint.analytics.driving.DrivingTracker;
import cat.gencat.mobi.conduint.analytics.driving.DrivingTrackerImpl;
import cat.gencat.mobi.conduint.analytics.help.HelpTracker;
import cat.gencat.mobi.conduint.analytics.help.HelpTrackerImpl;
import cat.gencat.mobi.conduint.analytics.sms.SmsTracker;
import cat.gencat.mobi.conduint.analytics.sms.SmsTrackerImpl;

import com.google.firebase.analytics.FirebaseAnalytics;

public class TrackerProvider {

    /**
     * Set only in the constructor and passed to every tracker this provider creates.
     */
    private FirebaseAnalytics firebaseAnalytics;

    public TrackerProvider(Context context){
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Screen views named UNKNOWN are dropped by this tracker and never logged.
     */
    public ScreenTracker provideScreenTracker() {
        return new ScreenTrackerImpl(firebaseAnalytics);
    }

    public BluetoothTracker provideBluetoothTracker() {
        return new BluetoothTrackerImpl(firebaseAnalytics);
    }

    public DrivingTracker provideDrivingTracker() {
        return new DrivingTrackerImpl(firebaseAnalytics);
    }

    public SmsTracker provideSmsTracker() {
        return new SmsTrackerImpl(firebaseAnalytics);
    }

    public ContactTracker provideContactTracker() {
        // Logs the contact id as item id together with the VIP contacts content type.
        return new ContactTackerImpl(firebaseAnalytics);
    }

    public HelpTracker provideHelpTracker() {
        return new HelpTrackerImpl(firebaseAnalytics);
    }

}

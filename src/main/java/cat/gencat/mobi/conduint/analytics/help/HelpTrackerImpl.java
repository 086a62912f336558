/*
 * Reports that the help screen was viewed by passing the interface's help event type to the
 * inherited sendEvent; the FirebaseAnalytics instance goes to the EventTracker superclass.
 */
package cat.gencat.mobi.conduint.analytics.help;

import cat.gencat.mobi.conduint.analytics.EventTracker;

import com.google.firebase.analytics.FirebaseAnalytics;

public class HelpTrackerImpl extends EventTracker implements HelpTracker {

    public HelpTrackerImpl(FirebaseAnalytics firebaseAnalytics) {
        super(firebaseAnalytics);
    }

    @Override
    public void sendHelpVisualizationEvent() {
        sendEvent(CONTENT_TYPE_HELP);
    }
}

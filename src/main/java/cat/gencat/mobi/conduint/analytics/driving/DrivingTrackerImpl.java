package cat.gencat.mobi.conduint.analytics.driving;

import cat.gencat.mobi.conduint.analytics.EventTracker;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Nothing here tracks driving state, so calling start twice logs two start events.
 */
public class DrivingTrackerImpl extends EventTracker implements DrivingTracker {

    public DrivingTrackerImpl(FirebaseAnalytics analytics) {
        super(analytics);
    }

    /**
     * Enviar events sobre la conducció a Firebase
     */
    @Override
    public void sendDrivingStartEvent(){
        sendEvent(CONTENT_TYPE_START_DRIVING);
    }

    /**
     * Enviar events sobre la conducció a Firebase
     */
    @Override
    public void sendDrivingStopEvent(){
        sendEvent(CONTENT_TYPE_STOP_DRIVING);
    }

    /**
     * Enviar events sobre la conducció a Firebase
     */
    @Override
    public void sendDrivingAutoStartEvent(){
        sendEvent(CONTENT_TYPE_AUTO_START_DRIVING);
    }

    /**
     * Enviar events sobre la conducció a Firebase
     */
    @Override
    public void sendDrivingAutoStopEvent(){
        sendEvent(CONTENT_TYPE_AUTO_STOP_DRIVING);
    }


    /**
     * The share event is logged in the same way as the start and stop events.
     */
    @Override
    public void sendDrivingShareEvent(){ sendEvent(CONTENT_TYPE_SHARE_DRIVING); }

}

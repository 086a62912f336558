package cat.gencat.mobi.conduint.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * This is the base for trackers that log a SELECT_CONTENT event whose only parameter is a content
 * type. firebaseAnalytics is protected so subclasses can log events with extra parameters.
 */
public class EventTracker {

    protected FirebaseAnalytics firebaseAnalytics;

    public EventTracker(FirebaseAnalytics analytics) {
        firebaseAnalytics = analytics;
    }

    /**
     * Enviar event sobre l'aplicació a Analytics i enviat el missatge a Firebase
     * @param contentType tipus de missatge a enviar
     */
    protected void sendEvent(String contentType) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

}

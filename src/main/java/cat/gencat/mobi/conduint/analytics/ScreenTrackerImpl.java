package cat.gencat.mobi.conduint.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ScreenTrackerImpl implements ScreenTracker {

    private final FirebaseAnalytics firebaseAnalytics;

    public ScreenTrackerImpl(FirebaseAnalytics analytics) {
        firebaseAnalytics = analytics;
    }

    /**
     * Enviar events sobre les vistes a la plataforma Firebase
     * @param activity pantalla actual
     * @param screenName nom de la pantalla
     */
    @Override
    public void setCurrentScreen(Activity activity, ScreenName screenName) {

        // UNKNOWN is dropped, so no screen_view event with an empty name is logged. A null
        // screenName throws NullPointerException here.
        if (!screenName.equals(ScreenName.UNKNOWN)) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName.getValue());
            // The view is logged as a SCREEN_VIEW event. The activity argument is not used.
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }

}

package cat.gencat.mobi.conduint.analytics;

import android.app.Activity;

/**
 * Implemented by ScreenTrackerImpl and obtained through TrackerProvider.
 */
public interface ScreenTracker {

    /**
     * Enviar events sobre les vistes a la plataforma Firebase
     * @param activity pantalla actual
     * @param screenName nom de la pantalla
     */
    void setCurrentScreen(Activity activity, ScreenName screenName);

}

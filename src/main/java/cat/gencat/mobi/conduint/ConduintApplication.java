package cat.gencat.mobi.conduint;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.service.DriveDetectionService;
import cat.gencat.mobi.conduint.utils.NotificationUtils;

/**
 * Application principal per gestionar tota l'aplicació
 *
 */
public class ConduintApplication extends Application {

    /**
     * The static field holds the Application object itself, which lives as long as the process, so
     * the leak lint warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
	private static Context logConduintContext;


    /**
     * Creació de l'aplicació ConduintApplication
     */
    @Override
    public void onCreate() {

        super.onCreate();
        // This is set before initializeValuesAndServices runs, so getContext() is already non-null
        // for anything that step reaches.
        ConduintApplication.logConduintContext = this;
        initializeValuesAndServices();
    }

    /**
     * Iniciar o aturar el servei detector de conducció segons les preferències
     */
    public void initializeValuesAndServices() {
		if(FrontControllerConduint.getInstance().getConfigurationBO().getPreferences(this).isDriveDetection())
        {
            // The running-service check avoids sending another start intent to a detector that is
            // already running.
            if (!isMyServiceRunning(DriveDetectionService.class)) {
                startService(new Intent(this, DriveDetectionService.class));
            }
        } else {
            // This stop is issued even if the service is not running; in that case stopService has
            // nothing to stop.
            stopService(new Intent(this, DriveDetectionService.class));
        }

	}

    /**
     * Comprovar si el servei és actiu i retornar el resultat
     * @param serviceClass Classes del servei a consultar
     * @return Retorna true si el servei és actiu, i false en cas contrari.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the match is not missed because of
        // a capped list. The match is by class name only.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Actualizar les notificacions aplicació
     */
	public void updateNotification(){
		 	/* Android 8+ */
			NotificationManager mNotificationManager = null;
	    	Notification mNotification = null;
	        NotificationUtils.getInstance();
	        mNotification = NotificationUtils.android8PermanentNotification(this);
	    	mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    	
			
			// The fixed id 51 means each call replaces the same notification instead of adding
			// another one.
			mNotificationManager.notify(NotificationUtils.CONDUINT_ANDROID_8_ID, mNotification);
	}


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Obtenir el context de l'aplicació
     * @return Retorna el context de l'aplicació
     */
    public static Context getContext() {
        // This returns null until onCreate has run.
        return ConduintApplication.logConduintContext;
    }

}

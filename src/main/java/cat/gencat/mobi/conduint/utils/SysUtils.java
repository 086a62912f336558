package cat.gencat.mobi.conduint.utils;

import android.app.ActivityManager;
import android.content.Context;

public class SysUtils {
    public static SysUtils sysUtils = null;

    public static SysUtils getInstance() {
        if (sysUtils == null) {
            sysUtils = new SysUtils();
        }

        return sysUtils;
    }

    /**
     * True when a service of this class is running, matched by class name.
     */
    public boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}

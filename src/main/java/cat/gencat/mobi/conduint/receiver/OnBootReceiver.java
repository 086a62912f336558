package cat.gencat.mobi.conduint.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.service.DriveDetectionService;

public class OnBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Start daemons when boot/user is allowed to start
        // and drivingDetection has been previously activated (need to verify user preferences)

        //Check if drive detection is activate
        if ( FrontControllerConduint.getInstance().getConfigurationBO().getPreferences(context).isDriveDetection() ) {
            // Init the driving detection service.
            Intent driveService = new Intent(context, DriveDetectionService.class);
            // Started only if the user enabled drive detection. With it off, nothing runs after
            // boot. The intent names DriveDetectionService explicitly. From API 26 a receiver
            // must start it as a foreground service, which then calls startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(driveService);
            } else {
                context.startService(driveService);
            }

        }

    }
}

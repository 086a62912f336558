package cat.gencat.mobi.conduint.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.DetectedActivity;

import cat.gencat.mobi.conduint.beans.DriveDetection;
import cat.gencat.mobi.conduint.beans.DriveDetectionItem;
import cat.gencat.mobi.conduint.beans.LastReport;
import cat.gencat.mobi.conduint.beans.Report;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.service.DriveDetectionService;
import cat.gencat.mobi.conduint.view.activity.DrivingActivity;

/**
 * Class layer to implement the methods to detect the driving mode. Controls the start or stop of
 * the driving mode.
 */
public class DriveDetectionUtils {
    /**
     * Names returned by getValueByTypeData, one per DetectedActivity code.
     */
    public static final String IN_VEHICLE = "IN_VEHICLE";
    public static final String ON_BICYCLE = "ON_BICYCLE";
    public static final String ON_FOOT = "ON_FOOT";
    public static final String STILL = "STILL";
    public static final String UNKNOWN = "UNKNOWN";
    public static final String TILTING = "TILTING";
    public static final String WALKING = "WALKING";
    public static final String RUNNING = "RUNNING";
    /**
     * Results of getModeConduint and getModeNotConduint: 1 means at least one bicycle or vehicle
     * sample was found, 0 means none.
     */
    public static int DATA_MODE_ONE_CONDUINT = 1;
    public static int DATA_MODE_NOT_CONDUINT_ITEM = 0;
    /**
     * Number of newest samples checked before entering driving mode. The stored array must hold at
     * least this many items, or getModeNotConduint indexes past its end.
     */
    public static int NUMBER_ITEMS_ANALIZE_NOT_CONDUINT = 6;
    public static DriveDetectionUtils driveDetectionUtils;

    /**
     * Create and return the DriveDetectionUtils implementation of the Singleton pattern.
     * <p>
     * DriveDetectionUtils implementation in charge of implementing the methods to detect the driving
     * mode.
     *
     * @return Implementation of DriveDetectionUtils
     */
    public static DriveDetectionUtils getInstance() {
        // Created on the first call and then shared by every caller.
        if (driveDetectionUtils == null) {
            driveDetectionUtils = new DriveDetectionUtils();
        }

        return driveDetectionUtils;
    }

    /**
     * Debugging hook; currently does nothing.
     *
     * @param context Context application invoker.
     */
    public void toastData(Context context) {
    }

    /**
     * Process the data obtained from Android about the type of activity detected by the user and
     * identify when the driving mode starts or ends.
     *
     * @param context         Context application invoker.
     * @param typeRecognition Detected activity of the user.
     * @param confidence      Level of confidence in the detection of the activity of the user.
     */
    public void processRecognitionData(Context context, int typeRecognition, int confidence) {
        // The new sample is stored before the history is read back, so the decisions below already
        // include it.
        saveDriveDetectionData(context, FrontControllerConduint.getInstance().getConfigurationBO()
                .getDriveDetectionData(context), typeRecognition, confidence);

        DriveDetection driveDetection =
                FrontControllerConduint.getInstance().getConfigurationBO().getDriveDetectionData(context);

        // Entering and staying use different tests. Starting needs a bicycle or vehicle sample
        // with confidence 50 or more among the newest six. Staying needs such a sample of any
        // confidence anywhere in the stored history, so a short still or unknown reading does not
        // end driving mode.
        if (driveDetection.isModeConduint()) {
            if (getModeConduint(driveDetection) == DATA_MODE_NOT_CONDUINT_ITEM)
                stopModeConduint(context);
            else if (typeRecognition == DetectedActivity.ON_FOOT) {
                // The history is cut down to this walking sample before stopping. Otherwise older
                // confident vehicle samples among the newest six would make the next call start
                // driving mode again at once.
                resetDriveDetectionData(context, typeRecognition, confidence);
                stopModeConduint(context);
            }
        } else if (getModeNotConduint(driveDetection) == DATA_MODE_ONE_CONDUINT) {
            startModeConduint(context);
        }
    }

    /**
     * Identify if the way suitable for use the DrivingActivity.
     *
     * @param driveDetection detection sensitivity data.
     * @return DATA_MODE_ONE_CONDUINT or DATA_MODE_NOT_CONDUINT_ITEM.
     */
    private int getModeNotConduint(DriveDetection driveDetection) {
        int countNotConduint = 0;

        for (int n = 0; n < NUMBER_ITEMS_ANALIZE_NOT_CONDUINT; n++) {
            // Example: newest six samples IN_VEHICLE 40, STILL 90, ON_BICYCLE 55, ON_FOOT 70,
            // STILL 80, STILL 60 give one match, so driving mode starts. IN_VEHICLE 40 on its own
            // would not count.
            if (driveDetection.getDriveArray()[n].getType() == DetectedActivity.ON_BICYCLE
                    || driveDetection.getDriveArray()[n].getType() == DetectedActivity.IN_VEHICLE) {
                if (driveDetection.getDriveArray()[n].getConfidence() >= 50)
                    countNotConduint++;
            }
        }

        /* We check if in a series of 6 samples conduint arise at least once */
        if (countNotConduint == 0)
            return DATA_MODE_NOT_CONDUINT_ITEM;
        else return DATA_MODE_ONE_CONDUINT;
    }

    /**
     * Identify if the way is not suitable for use the DrivingActivity.
     *
     * @param driveDetection detection sensitivity data.
     * @return DATA_MODE_ONE_CONDUINT or DATA_MODE_NOT_CONDUINT_ITEM.
     */
    private int getModeConduint(DriveDetection driveDetection) {
        int countConduint = 0;

        // Scans the whole history, not only the newest six, and ignores confidence.
        for (int n = 0; n < driveDetection.getDriveArray().length; n++) {
            if (driveDetection.getDriveArray()[n].getType() == DetectedActivity.ON_BICYCLE
                    || driveDetection.getDriveArray()[n].getType() == DetectedActivity.IN_VEHICLE)
                countConduint++;
        }

        if (countConduint == 0)
            return DATA_MODE_NOT_CONDUINT_ITEM;
        else return DATA_MODE_ONE_CONDUINT;
    }

    /**
     * Save the activity detection data in the detection sensitivity agent.
     *
     * @param context         Context application invoker.
     * @param driveDetection  Detection sensitivity data.
     * @param typeRecognition Detected activity of the user.
     * @param confidence      Level of confidence in the detection of the activity of the user.
     */
    private void saveDriveDetectionData(Context context, DriveDetection driveDetection, int typeRecognition, int confidence) {

        // The array is shifted in place, working from the end so each item is copied before it is
        // overwritten. Example with six items: [a,b,c,d,e,f] becomes [a,a,b,c,d,e], then
        // [n,a,b,c,d,e] once the new sample goes to index 0.
        DriveDetectionItem[] array = driveDetection.getDriveArray();

        // Shift the items one place towards the end, dropping the last one.
        for (int x = array.length; x >= 0; x--) if (x < array.length - 1) array[x + 1] = array[x];

        DriveDetectionItem driveDetectionItem = new DriveDetectionItem();
        driveDetectionItem.setType(typeRecognition);
        driveDetectionItem.setConfidence(confidence);

        // Index 0 always holds the newest sample, so the array must hold at least one item.
        array[0] = driveDetectionItem;

        driveDetection.setDriveArray(array);

        FrontControllerConduint.getInstance().getConfigurationBO()
                .setDriveDetectionData(context, driveDetection);
    }

    /**
     * Initialize the vector of detection sensitivity data.
     *
     * @param context         Context application invoker.
     * @param typeRecognition Detected activity of the user.
     * @param confidence      Level of confidence in the detection of the activity of the user.
     */
    private void resetDriveDetectionData(Context context, int typeRecognition, int confidence) {
        // Starts from a fresh DriveDetection, so earlier samples are dropped and only index 0 is
        // filled here.
        DriveDetection driveDetection = FrontControllerConduint.getInstance()
                .getConfigurationBO().newDriveDetection();

        // Store the detected activity as the first item.
        DriveDetectionItem[] array = driveDetection.getDriveArray();
        DriveDetectionItem driveDetectionItem = new DriveDetectionItem();
        driveDetectionItem.setType(typeRecognition);
        driveDetectionItem.setConfidence(confidence);
        array[0] = driveDetectionItem;

        driveDetection.setDriveArray(array);

        FrontControllerConduint.getInstance().getConfigurationBO()
                .setDriveDetectionData(context, driveDetection);
    }

    /**
     * Generate empty values for the detection sensitivity data vector.
     *
     * @param context Context application invoker.
     */
    public void resetDriveDetectionData(Context context) {
        DriveDetection driveDetection =
                FrontControllerConduint.getInstance().getConfigurationBO().newDriveDetection();

        FrontControllerConduint.getInstance().getConfigurationBO()
                .setDriveDetectionData(context, driveDetection);
    }

    /**
     * Initialize the driving mode and launch the driving activity.
     *
     * @param context Context application invoker.
     */
    private void startModeConduint(Context context) {
        // The mode flag is saved before the activity starts, so the next recognition sample
        // already takes the stay-or-stop branch.
        DriveDetection driveDetection =
                FrontControllerConduint.getInstance().getConfigurationBO()
                        .getDriveDetectionData(context);

        // We turn on the driving mode of the detector.
        driveDetection.setModeConduint(true);
        FrontControllerConduint.getInstance().getConfigurationBO()
                .setFlagDriving(context, true);

        FrontControllerConduint.getInstance().getConfigurationBO()
                .setDriveDetectionData(context, driveDetection);

        Intent intent = new Intent(context, DrivingActivity.class);
        // Required by Android when an activity is started from a context that is not an Activity,
        // such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Marks this launch as coming from drive detection.
        intent.putExtra(DrivingActivity.PARAM_DRIVE_DETECTION_ACTIVATE, true);

        context.startActivity(intent);
    }

    /**
     * Stop the driving mode and notify it with a local broadcast.
     *
     * @param context Context application invoker.
     */
    private void stopModeConduint(Context context) {
        DriveDetection driveDetection =
                FrontControllerConduint.getInstance().getConfigurationBO()
                        .getDriveDetectionData(context);

        // Disable the driving mode on the detector object.
        driveDetection.setModeConduint(false);
        FrontControllerConduint.getInstance().getConfigurationBO()
                .setDriveDetectionData(context, driveDetection);

        // Send broadcast to finalize the driving mode.
        Intent intentLocal = new Intent(DriveDetectionService.STOP_MODE_CONDUINT);
        // LocalBroadcastManager delivers only to receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentLocal);
    }

    /**
     * Check if the WIFI is enabled in the terminal.
     *
     * @param context Context application invoker.
     * @return True if the wifi is enabled.
     */
    private boolean isWifiActivate(Context context) {
        // The two branches answer different questions. From Android M on, this asks whether the
        // Wi-Fi radio is enabled; before M, whether a Wi-Fi network is connected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);

            return wifiManager.isWifiEnabled();
        } else {
            // On older versions, check the wifi connection.
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return netInfo.isConnected();
        }
    }

    /**
     * Check if passed more than one minute since the last one detected activity.
     *
     * @param lastActivity   Data of the last detected activity.
     * @param lastActivityBO Data of the stored activity.
     * @return True if passed more than one minute.
     */
    public boolean isMoreThanOneMinuteFromLastOne(Report lastActivity, LastReport lastActivityBO) {
        // The one-minute comparison itself is done by ViewReportsUtils from the report number.
        return ViewReportsUtils.getInstance().moreThan60seconds(lastActivity.getNumber(), lastActivityBO);
    }

    /**
     * Identify if name is null or empty.
     *
     * @param report Data of the last detected activity.
     * @return True if not a name.
     */
    public boolean isNameNullOrEmpty(Report report) {
        // Uses isEmpty, so a name made only of spaces counts as present.
        return (report.getName() == null || report.getName().isEmpty());
    }

    public String getValueByTypeData(int typeData) {
        // Codes other than the eight listed map to an empty string, never null.
        return typeData == DetectedActivity.IN_VEHICLE ? IN_VEHICLE :
                typeData == DetectedActivity.ON_BICYCLE ? ON_BICYCLE :
                        typeData == DetectedActivity.ON_FOOT ? ON_FOOT :
                                typeData == DetectedActivity.STILL ? STILL :
                                        typeData == DetectedActivity.UNKNOWN ? UNKNOWN :
                                                typeData == DetectedActivity.TILTING ? TILTING :
                                                        typeData == DetectedActivity.WALKING ? WALKING :
                                                                typeData == DetectedActivity.RUNNING ? RUNNING : "";
    }
}

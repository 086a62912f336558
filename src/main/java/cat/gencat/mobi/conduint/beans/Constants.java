/*
 * Holds app-wide values: the Firebase path and host, the app mode, default preference values,
 * driving timers in milliseconds, language codes, the emergency number, permission request codes
 * and drive-detection sizing.
 */
package cat.gencat.mobi.conduint.beans;

public class Constants {

    public static final String PATH_FIREBASE = "Conduint";
    public final static String URL_FIREBASE_HOST = "https://conduint-app.example/";

    public final static String APP_MODE_DEBUG = "APP_MODE_DEBUG";
    public final static String APP_MODE_PRO = "APP_MODE_PRO";
    /**
     * APP_MODE is set to one of the two mode strings above, currently the production one.
     */
    public final static String APP_MODE = APP_MODE_PRO;
    public final static int REPORTS_LIST_ITEMS_RESUME_DEFAULT = 2;
    public final static int DRIVINGS_LIST_ITEMS_RESUME_DEFAULT = 2;
    public final static boolean PREFERENCES_BLUETOOK_ACTIVE = true;
    public final static boolean PREFERENCES_AUTOREPLY_ACTIVE = false;
    public final static boolean PREFERENCES_AUTOREPLY_ROAMING_ACTIVE = true;
    public final static boolean PREFERENCES_AUTOREPLY_ONLY_COUNTRY_ACTIVE = true;
    public final static boolean PREFERENCES_DRIVE_DETECTION_ACTIVE = true;
    /**
     * ConfigurationBO.getPreferences uses this text, together with the flags above, when no
     * preferences have been stored.
     */
    public final static String PREFERENCES_AUTOREPLY_TEXT = "En aquests moments estic conduint. Em posaré en contacte tan aviat com pugui.";
    public final static boolean LOG_DATA_DRIVING = false;
    /**
     * Timer values are milliseconds: 60 * 1000 = 60000 is one minute, and 58 * 60 * 1000 = 3480000
     * is 58 minutes.
     */
    public static final int DRIVING_TIME_SEND_AUTOREPLY_CONTROL = 60 * 1000;
    public static final int DRIVING_TIME_TO_CHECK_ACTIVITY_OPEN = 10 * 1000;
    public static final int DRIVING_TIME_TO_ACTIVE_DRIVE_DETECTION = 58 * 60 * 1000;
    public static final int DRIVING_TIME_ONE_MINUTES_UPDATE = 60000;

    public static final String LANGUAGE_CA = "ca";
    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_ES = "es";
    public static final String DEFAULT_LANGUAGE = "ca";
    public static final String DRIVING_CALL_112 = "112";
    public static final int PERMISSIONS_REQUEST_CODE = 1;
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

    /**
     * DriveDetection allocates its driveArray with this many slots.
     */
    public static int DRIVE_DETECTION_NUMBER_ITEMS_ARRAY = 15;
    public static int DRIVE_DETECTION_REFRESH_TIME_STATE = 15000;
}

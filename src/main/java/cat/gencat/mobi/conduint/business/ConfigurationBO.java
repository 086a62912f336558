/*
 * Business-layer facade over ConfigurationDAO for stored settings: language, accumulated driving
 * time, user preferences, drive-detection state, flags and timestamps, a driving log and the app
 * version code. It is reached through a lazily created singleton, and each method builds a fresh
 * ConfigurationDAO, stores it in the shared field and delegates to it. Most methods only forward;
 * getLanguage and getPreferences add defaults, getPreferences also rewrites stored preferences
 * while no version code is saved, and removeGeneralCounterItems first computes the time to
 * subtract with TimeTotalUtils.
 */
package cat.gencat.mobi.conduint.business;

import android.content.Context;
import android.content.pm.PackageManager;

import cat.gencat.mobi.conduint.beans.Constants;
import cat.gencat.mobi.conduint.beans.DriveDetection;
import cat.gencat.mobi.conduint.beans.DrivingData;
import cat.gencat.mobi.conduint.beans.PreferencesConduint;
import cat.gencat.mobi.conduint.beans.TimeConduint;
import cat.gencat.mobi.conduint.dataaccess.ConfigurationDAO;
import cat.gencat.mobi.conduint.utils.TimeTotalUtils;

import java.util.List;

public class ConfigurationBO {

    /**
     * Public and not final, so other code can replace or clear it; getInstance creates a new
     * instance whenever it finds null.
     */
    public static ConfigurationBO configurationBO;

    /**
     * Creates the instance on the first call and returns that same one afterwards, as long as the
     * field is left unchanged.
     */
    public static ConfigurationBO getInstance() {
        if (configurationBO == null)
            configurationBO = new ConfigurationBO();
        return configurationBO;
    }

    /**
     * Every method assigns a new ConfigurationDAO here before using it, so nothing left by an
     * earlier call is read.
     */
    private ConfigurationDAO configurationDAO;


    public String getLanguage(Context context) {
        configurationDAO = new ConfigurationDAO();
        String language = configurationDAO.getLanguage(context);
        // A null language from the DAO falls back to Constants.DEFAULT_LANGUAGE, "ca".
        if (language == null)
            language = Constants.DEFAULT_LANGUAGE;
        return language;
    }

    public void setLanguage(Context context, String language) {
        configurationDAO = new ConfigurationDAO();
        configurationDAO.setLanguage(context, language);
    }

    public void addTimeToTotal(Context context, TimeConduint timeToAdd) {
        configurationDAO = new ConfigurationDAO();
        configurationDAO.addTimeToTotal(context, timeToAdd);
    }

    public TimeConduint getTimeTotal(Context context) {
        configurationDAO = new ConfigurationDAO();
        return configurationDAO.getTimeTotal(context);
    }

    public void removeGeneralCounterItems(Context context, List<DrivingData> drivingsToDelete) {
        // Turns the drivings to delete into one TimeConduint via TimeTotalUtils, then passes it to
        // the DAO's deleteTimeConduint; DrivingsBO.deleteItemsAndGeneralCounter calls this before
        // it removes the drivings themselves.
        TimeConduint timeToDelete = TimeTotalUtils.getInstance().getTimeConduintToDelete(drivingsToDelete);
        configurationDAO = new ConfigurationDAO();
        configurationDAO.deleteTimeConduint(context, timeToDelete);
    }

    public PreferencesConduint getPreferences(Context context) {
        configurationDAO = new ConfigurationDAO();
        PreferencesConduint preferences = configurationDAO.getPreferences(context);
        // Null means no stored preferences: defaults from Constants are built with Bluetooth and
        // drive detection on, auto-reply off with the default text, and same-country and roaming
        // on. Nothing is saved in this branch, so the defaults are rebuilt on each call until
        // setPreferences runs.
        if (preferences == null) {
            // Valors per defecte
            preferences = new PreferencesConduint();
            preferences.setBluetooth(Constants.PREFERENCES_BLUETOOK_ACTIVE);
            preferences.setDriveDetection(Constants.PREFERENCES_DRIVE_DETECTION_ACTIVE);
            preferences.setAutoReply(Constants.PREFERENCES_AUTOREPLY_ACTIVE);
            preferences.setAutoReplyMessage(Constants.PREFERENCES_AUTOREPLY_TEXT);
            preferences.setAutoReplyInSameCountry(Constants.PREFERENCES_AUTOREPLY_ONLY_COUNTRY_ACTIVE);
            preferences.setAutoReplyRoaming(Constants.PREFERENCES_AUTOREPLY_ROAMING_ACTIVE);
        }else {
            // With stored preferences but no saved version code, same-country and roaming are
            // reset to their defaults (both true) and saved. This method never saves a version
            // code, so the reset repeats on every call until setVersionCodeApp has run.
            String savedVersionCode = getVersionCodeApp(context);
            if (savedVersionCode == null) {
                preferences.setAutoReplyInSameCountry(Constants.PREFERENCES_AUTOREPLY_ONLY_COUNTRY_ACTIVE);
                preferences.setAutoReplyRoaming(Constants.PREFERENCES_AUTOREPLY_ROAMING_ACTIVE);
                // Update and save new Preferences
                setPreferences(context, preferences);
            }
        }
        return preferences;
    }

    public void setPreferences(Context context, PreferencesConduint preferences) {
        configurationDAO = new ConfigurationDAO();
        configurationDAO.setPreferences(context, preferences);
    }

    public DriveDetection getDriveDetectionData(Context context){
        configurationDAO = new ConfigurationDAO();
        return configurationDAO.getDriveDetectionData(context);
    }

    public void setDriveDetectionData(Context context, DriveDetection data){
        configurationDAO = new ConfigurationDAO();
        configurationDAO.setDriveDetectionData(context, data);
    }

    public DriveDetection newDriveDetection(){
        configurationDAO = new ConfigurationDAO();
        return configurationDAO.newDriveDetection();
    }

    public boolean getDrivingScreenIsOpen(Context context){
        configurationDAO = new ConfigurationDAO();
        return configurationDAO.getDrivingScreenIsOpen(context);
    }

    public void setDrivingScreenIsOpen(Context context, boolean isOpen){
        configurationDAO = new ConfigurationDAO();
        configurationDAO.setDrivingScreenIsOpen(context, isOpen);
    }

    public long getTimerServiceTimestamp(Context context){
        configurationDAO = new ConfigurationDAO();
        return configurationDAO.getTimerServiceTimestamp(context);
    }

    public void setTimerServiceTimestamp(Context context, Long timer){
        configurationDAO = new ConfigurationDAO();
        configurationDAO.setTimerServiceTimestamp(context, timer);
    }

    /**
     * Needs no Context, yet still goes through a new DAO like the other methods.
     */
    public String convertToMinutes(TimeConduint time) {
        configurationDAO = new ConfigurationDAO();
        return configurationDAO.convertToMinutes(time);
    }

    public void setFlagDriving(Context mContext, boolean isDriving){
        configurationDAO = new ConfigurationDAO();
        configurationDAO.setFlagDriving(mContext, isDriving);
    }

    public boolean getFlagDriving(Context mContext){
        configurationDAO = new ConfigurationDAO();
        return configurationDAO.getFlagDriving(mContext);
    }

    public void setDateTimerDriveDetection(Context mContext, String date){
        configurationDAO = new ConfigurationDAO();
        configurationDAO.setDateTimerDriveDetection(mContext, date);
    }

    public String getDateTimerDriveDetection(Context mContext){
        configurationDAO = new ConfigurationDAO();
        return configurationDAO.getDateTimerDriveDetection(mContext);
    }

    public void setLogDataDriving(Context mContext, String dataDrivingLog){
        configurationDAO = new ConfigurationDAO();
        configurationDAO.setLogDataDriving(mContext, dataDrivingLog);
    }

    public String getLogDataDriving(Context mContext){
        configurationDAO = new ConfigurationDAO();
        return configurationDAO.getLogDataDriving(mContext);
    }

    public void setVersionCodeApp(Context mContext){

        try {
            // Reads the versionCode of this app's own package from the PackageManager and stores
            // it as a decimal string, e.g. 42 becomes "42"; once it is stored, getPreferences
            // stops resetting the auto-reply country and roaming flags.
            int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            configurationDAO = new ConfigurationDAO();
            configurationDAO.setVersionCodeApp(mContext, String.valueOf(versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * A null result here is what getPreferences treats as no version recorded.
     */
    public String getVersionCodeApp(Context mContext){
        configurationDAO = new ConfigurationDAO();
        return configurationDAO.getVersionCodeApp(mContext);
    }
}

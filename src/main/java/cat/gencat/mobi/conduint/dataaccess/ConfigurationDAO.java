/*
 * Reads and writes app configuration through DataSharedPreferences, each value under its own key.
 * Objects such as the running drive time, preferences, drive detection state and timer timestamp
 * are turned into a string by objectToString before setSensibleData, and rebuilt by stringToObject
 * when read. Every call builds its own DataSharedPreferences, and no method lets an exception
 * escape: failures are printed and become a default, a null or a skipped write. The time total is
 * kept as days, hours, minutes and seconds. addTimeToTotal and deleteTimeConduint each read the
 * stored total, adjust it and write it back through addTimeTotalValue.
 */
package cat.gencat.mobi.conduint.dataaccess;

import android.content.Context;

import com.google.android.gms.location.DetectedActivity;

import cat.gencat.mobi.conduint.beans.DriveDetection;
import cat.gencat.mobi.conduint.beans.DriveDetectionItem;
import cat.gencat.mobi.conduint.beans.PreferencesConduint;
import cat.gencat.mobi.conduint.beans.TimeConduint;
import cat.gencat.mobi.conduint.data.sharedpreferences.DataSharedPreferences;

import java.io.IOException;

public class ConfigurationDAO {
    /**
     * Adds time to the stored total field by field, then carries any overflow upward once per
     * field. The day count starts from the stored total and changes only through the hour carry.
     * Example: a stored 1h 50m 40s plus 0h 15m 30s gives 70s, kept as 10s with one more minute.
     * That gives 66m, kept as 6m with one more hour, ending at 2h 6m 10s.
     */
    public void addTimeToTotal(Context ctx, TimeConduint time) {
        TimeConduint tcTotal = getTimeTotal(ctx);
        int days = tcTotal.getDays();
        int seconds = tcTotal.getSeconds() + time.getSeconds();
        int minutes = tcTotal.getMinutes() + time.getMinutes();
        int hours = tcTotal.getHours() + time.getHours();

        // The carries run seconds, then minutes, then hours, so a carry from one field is seen by
        // the next check. For example, 59m plus a carried minute reaches 60 and rolls into the
        // hours.
        if (seconds > 59) {
            seconds -= 60;
            minutes++;
        }

        if (minutes > 59) {
            minutes -= 60;
            hours++;
        }

        // Example: 23h plus 2h gives 25, stored as 1h with the day count raised by one.
        if (hours > 23) {
            hours -= 24;
            days++;
        }

        tcTotal.setSeconds(seconds);
        tcTotal.setMinutes(minutes);
        tcTotal.setHours(hours);
        tcTotal.setDays(days);

        // The adjusted object is written back under the total time key.
        addTimeTotalValue(ctx, tcTotal);
    }

    /**
     * Serializes the time and stores it under the total time key. If serialization fails the
     * string stays null and nothing is written, so the previously stored total remains.
     */
    private void addTimeTotalValue(Context ctx, TimeConduint time) {
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();
        String timeString = null;
        try {
            timeString = dataSharedPreferences.objectToString(time);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (timeString != null) {
            try {
                dataSharedPreferences.setSensibleData(ctx,
                        DataSharedPreferences.KEY_CONFIGURATION_TOTAL_TIME,
                        timeString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the stored total. When no string comes back, reading throws or decoding fails, it
     * returns the TimeConduint built here instead, so a read before any time was added does not
     * surface an exception.
     */
    public TimeConduint getTimeTotal(Context ctx) {
        TimeConduint tcReturn = new TimeConduint();
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();
        String timeString = null;

        try {
            timeString = dataSharedPreferences.getSensibleData(ctx,
                    DataSharedPreferences.KEY_CONFIGURATION_TOTAL_TIME);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (timeString != null) {
            try {
                tcReturn = (TimeConduint) dataSharedPreferences.stringToObject(timeString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return tcReturn;
    }

    /**
     * Subtracts the minutes, hours and days of time from the stored total. Seconds are left as
     * stored. A negative minute result borrows one hour (60 minutes), and a negative hour result one
     * day (24 hours). Example: 1h 10m minus 25m gives -15m, stored as 45m, with 0h.
     */
    public void deleteTimeConduint(Context ctx, TimeConduint time) {
        TimeConduint tcTotal = getTimeTotal(ctx);
        int minutesResult = tcTotal.getMinutes() - time.getMinutes();
        int hoursResult = tcTotal.getHours();
        int daysResult = tcTotal.getDays();

        if (minutesResult < 0) {
            minutesResult += 60;
            hoursResult--;
        }

        // Hours of time are subtracted only after the minute borrow, so both reductions apply to
        // the same hour count. Example: 2h 10m minus 1h 25m borrows to 1h 45m, then subtracting 1h
        // leaves 0h 45m.
        hoursResult -= time.getHours();

        if (hoursResult < 0) {
            hoursResult += 24;
            daysResult--;
        }

        // Days are subtracted last and stored as computed, with no lower limit applied.
        daysResult -= time.getDays();

        tcTotal.setMinutes(minutesResult);
        tcTotal.setHours(hoursResult);
        tcTotal.setDays(daysResult);

        addTimeTotalValue(ctx, tcTotal);
    }

    /**
     * Returns null when no string comes back for the preferences key. When a stored string exists
     * but fails to decode, it returns a default PreferencesConduint instead, so a non-null result
     * does not by itself mean saved preferences were loaded.
     */
    public PreferencesConduint getPreferences(Context ctx) {
        PreferencesConduint preferencesConduintReturn = new PreferencesConduint();
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();
        String preferencesString = null;

        try {
            preferencesString = dataSharedPreferences.getSensibleData(ctx,
                    DataSharedPreferences.KEY_CONFIGURATION_PREFERENCES);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (preferencesString != null) {
            try {
                preferencesConduintReturn = (PreferencesConduint) dataSharedPreferences
                        .stringToObject(preferencesString);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return preferencesConduintReturn;
        }

        return null;
    }

    /**
     * A missing value yields the defaults from newDriveDetection. A stored value that fails to
     * decode yields the plain DriveDetection built on entry, without those defaults.
     */
    public DriveDetection getDriveDetectionData(Context ctx) {
        DriveDetection driveDetection = new DriveDetection();
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();

        String driveDetectionString = null;
        try {
            driveDetectionString = dataSharedPreferences.getSensibleData(ctx,
                    DataSharedPreferences.KEY_CONFIGURATION_DRIVE_DETECTION_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (driveDetectionString != null) {
            try {
                driveDetection = (DriveDetection) dataSharedPreferences
                        .stringToObject(driveDetectionString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            driveDetection = newDriveDetection();
        }

        return driveDetection;
    }

    /**
     * Builds the default state: driving mode off, and every slot of the array filled with an item
     * of type STILL (3) and confidence 100. The array length comes from DriveDetection.
     */
    public DriveDetection newDriveDetection() {
        DriveDetection driveDetection = new DriveDetection();
        driveDetection.setModeConduint(false);
        DriveDetectionItem detectionItem;
        DriveDetectionItem[] driveArray = driveDetection.getDriveArray();
        for (int i = 0; i < driveArray.length; i++) {
            detectionItem = new DriveDetectionItem();
            detectionItem.setType(DetectedActivity.STILL);
            detectionItem.setConfidence(100);
            driveArray[i] = detectionItem;
        }

        driveDetection.setDriveArray(driveArray);

        return driveDetection;
    }

    /**
     * Serializes the whole DriveDetection and stores it under the key read by
     * getDriveDetectionData. On a serialization failure nothing is written.
     */
    public void setDriveDetectionData(Context ctx, DriveDetection driveDetection) {
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();
        String dataItemsString = null;

        try {
            dataItemsString = dataSharedPreferences.objectToString(driveDetection);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (dataItemsString != null) {
            try {
                dataSharedPreferences.setSensibleData(ctx,
                        DataSharedPreferences.KEY_CONFIGURATION_DRIVE_DETECTION_DATA,
                        dataItemsString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same write path as setDriveDetectionData, under the preferences key read by getPreferences.
     */
    public void setPreferences(Context ctx, PreferencesConduint preferences) {
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();
        String dataItemsString = null;

        try {
            dataItemsString = dataSharedPreferences.objectToString(preferences);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (dataItemsString != null) {
            try {
                dataSharedPreferences.setSensibleData(ctx,
                        DataSharedPreferences.KEY_CONFIGURATION_PREFERENCES,
                        dataItemsString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when reading throws, otherwise the boolean stored by setDrivingScreenIsOpen
     * under the same key.
     */
    public boolean getDrivingScreenIsOpen(Context ctx) {
        boolean drivingScreenIsOpen = false;

        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();
        try {
            drivingScreenIsOpen = dataSharedPreferences.getBoolean(ctx,
                    DataSharedPreferences.KEY_ACTIVITY_DRIVING_IS_OPEN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return drivingScreenIsOpen;
    }

    public void setDrivingScreenIsOpen(Context ctx, boolean isOpen) {
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();
        try {
            dataSharedPreferences.setBoolean(ctx,
                    DataSharedPreferences.KEY_ACTIVITY_DRIVING_IS_OPEN,
                    isOpen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The timestamp is kept as a serialized Long, not a plain number, so it must be written
     * through setTimerServiceTimestamp for the cast to work. Returns 0 when no string comes back
     * or when reading or decoding fails, so a stored 0 and a missing value look the same.
     */
    public long getTimerServiceTimestamp(Context ctx) {
        long timestamp = 0;
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();
        String timeStampString = null;

        try {
            timeStampString = dataSharedPreferences.getSensibleData(ctx,
                    DataSharedPreferences.KEY_TIMER_TIMESTAMP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (timeStampString != null) {
            try {
                timestamp = (Long) dataSharedPreferences.stringToObject(timeStampString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return timestamp;
    }

    /**
     * The Long goes through objectToString like the other objects, so getTimerServiceTimestamp can
     * rebuild and cast it back.
     */
    public void setTimerServiceTimestamp(Context ctx, Long timeInMillis) {
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();
        String dataItemsString = null;

        try {
            dataItemsString = dataSharedPreferences.objectToString(timeInMillis);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (dataItemsString != null) {
            try {
                dataSharedPreferences.setSensibleData(ctx,
                        DataSharedPreferences.KEY_TIMER_TIMESTAMP,
                        dataItemsString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts hours and minutes only; days and seconds are left out. Example: 2h 15m 40s gives 2 *
     * 60 + 15 = 135.
     */
    public String convertToMinutes(TimeConduint time) {
        return String.valueOf(time.getMinutes() + time.getHours() * 60);
    }

    /**
     * Stored with setBoolean rather than setSensibleData; getFlagDriving reads the same key the
     * same way.
     */
    public void setFlagDriving(Context ctx, boolean isDriving) {
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();

        try {
            dataSharedPreferences.setBoolean(ctx,
                    DataSharedPreferences.KEY_FLAG_DRIVING,
                    isDriving);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when reading throws.
     */
    public boolean getFlagDriving(Context ctx) {
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();
        boolean value = false;

        try {
            value = dataSharedPreferences.getBoolean(ctx,
                    DataSharedPreferences.KEY_FLAG_DRIVING);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Stores the string as given, without the objectToString step used for objects, so
     * getDateTimerDriveDetection returns it as stored.
     */
    public void setDateTimerDriveDetection(Context ctx, String savedTime) {
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();
        try {
            dataSharedPreferences.setSensibleData(ctx,
                    DataSharedPreferences.KEY_DATE_TIMER_DRIVING,
                    savedTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if reading throws, otherwise whatever getSensibleData gives for the key.
     */
    public String getDateTimerDriveDetection(Context ctx) {
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();
        String value = null;

        try {
            value = dataSharedPreferences.getSensibleData(ctx,
                    DataSharedPreferences.KEY_DATE_TIMER_DRIVING);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Plain string under the version code key, read back by getVersionCodeApp, which yields null
     * if reading throws.
     */
    public void setVersionCodeApp(Context ctx, String version) {
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();
        try {
            dataSharedPreferences.setSensibleData(ctx,
                    DataSharedPreferences.KEY_VERSION_CODE_APP,
                    version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getVersionCodeApp(Context ctx) {
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();
        String value = null;

        try {
            value = dataSharedPreferences.getSensibleData(ctx,
                    DataSharedPreferences.KEY_VERSION_CODE_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Stores the log string as given under the log key; getLogDataDriving reads it back and yields
     * null if reading throws.
     */
    public void setLogDataDriving(Context ctx, String log) {
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();
        try {
            dataSharedPreferences.setSensibleData(ctx,
                    DataSharedPreferences.KEY_LOG_DATA_DRIVING,
                    log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getLogDataDriving(Context ctx) {
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();
        String value = null;

        try {
            value = dataSharedPreferences.getSensibleData(ctx,
                    DataSharedPreferences.KEY_LOG_DATA_DRIVING);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Returns null if reading throws; setLanguage writes the same key as a plain string.
     */
    public String getLanguage(Context ctx){
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();
        String value = null;

        try{
            value = dataSharedPreferences.getSensibleData(ctx,
                    DataSharedPreferences.KEY_LANGUAGE_APP);
        }catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }

    public void setLanguage(Context ctx, String value){
        DataSharedPreferences dataSharedPreferences = new DataSharedPreferences();
        try{
            dataSharedPreferences.setSensibleData(ctx,
                    DataSharedPreferences.KEY_LANGUAGE_APP,
                    value);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

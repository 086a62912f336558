/*
 * Wraps the app's default SharedPreferences for string and boolean values stored under the key
 * constants declared here. It also turns Serializable objects into Base64 text so they can be
 * stored as strings, and turns that text back into objects. objectToString and stringToObject are
 * the two halves of one round trip: Java serialization then Base64 with Base64.DEFAULT, and the
 * reverse. The preference methods take a Context on each call instead of holding one.
 */
package cat.gencat.mobi.conduint.data.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DataSharedPreferences {

    /**
     * LOG OF USER'S STATISTICS
     */
    public static final String KEY_TIMER_TIMESTAMP = "cat.gencat.mobi.conduint.data.sharedpreferences.DataSharedPreferences.KEY_TIMER_TIMESTAMP";
    /**
     * Each key is prefixed with the full class name, which keeps it distinct from other keys in
     * the same default preferences file.
     */
    public static final String KEY_DATE_TIMER_DRIVING = "cat.gencat.mobi.conduint.data.sharedpreferences.DataSharedPreferences.KEY_DATE_TIMER_DRIVING";
    public static final String KEY_FLAG_DRIVING = "cat.gencat.mobi.conduint.data.sharedpreferences.DataSharedPreferences.KEY_FLAG_DRIVING";
    public static final String KEY_LOG_DATA_DRIVING = "cat.gencat.mobi.conduint.data.sharedpreferences.DataSharedPreferences.KEY_LOG_DATA_DRIVING";
    public static final String KEY_ACTIVITY_DRIVING_IS_OPEN = "cat.gencat.mobi.conduint.data.sharedpreferences.DataSharedPreferences.KEY_ACTIVITY_DRIVING_IS_OPEN";

    /**
     * APP PREFERENCES
     */
    public static final String KEY_CONFIGURATION_PREFERENCES = "cat.gencat.mobi.conduint.data.sharedpreferences.DataSharedPreferences.KEY_CONFIGURATION_PREFERENCES";
    public static final String KEY_CONFIGURATION_DRIVE_DETECTION_DATA = "cat.gencat.mobi.conduint.data.sharedpreferences.DataSharedPreferences.KEY_CONFIGURATION_DRIVE_DETECTION_DATA";
    public static final String KEY_CONFIGURATION_TOTAL_TIME = "cat.gencat.mobi.conduint.data.sharedpreferences.DataSharedPreferences.KEY_CONFIGURATION_TOTAL_TIME";
    public static final String KEY_LAST_REPORT = "cat.gencat.mobi.conduint.data.sharedpreferences.DataSharedPreferences.KEY_LAST_REPORT";
    public static final String KEY_REPORTS_ARRAY = "cat.gencat.mobi.conduint.data.sharedpreferences.DataSharedPreferences.KEY_REPORTS_ARRAY";

    public static final String KEY_LANGUAGE_APP = "cat.gencat.mobi.conduint.data.sharedpreferences.DataSharedPreferences.KEY_LANGUAGE_APP";
    public static final String KEY_VERSION_CODE_APP = "cat.gencat.mobi.conduint.data.sharedpreferences.DataSharedPreferences.KEY_VERSION_CODE_APP";


    /**
     * A null value writes nothing and leaves any stored value in place; deleteSensibleData is the
     * way to clear a key. apply updates the in-memory preferences at once and writes to disk in
     * the background.
     */
    public void setSensibleData(Context c, String key, String value) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();

        if (value != null) {
            editor.putString(key, value);
            editor.apply();
        }

    }

    /**
     * Returns null when the key was never set or has been removed.
     */
    public String getSensibleData(Context c, String key) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        return prefs.getString(key, null);
    }

    public void setBoolean(Context c, String key, boolean value) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();

    }

    /**
     * Returns false for a missing key, so an unset flag reads the same as one set to false.
     */
    public boolean getBoolean(Context c, String key) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        return prefs.getBoolean(key, false);
    }

    /**
     * Serializes with Java object streams, then Base64-encodes the bytes. The object and
     * everything it references must be Serializable, or writeObject throws
     * NotSerializableException.
     */
    public String objectToString(Serializable object) throws IOException {

        ByteArrayOutputStream byteArrayOutputStream =
                new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream =
                new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(object);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();

        ByteArrayOutputStream base64ByteArrayOutputStream =
                new ByteArrayOutputStream();
        // Base64.DEFAULT breaks the output into lines of 76 characters; stringToObject decodes
        // with the same flag, which accepts those line breaks.
        Base64OutputStream base64OutputStream =
                new Base64OutputStream(base64ByteArrayOutputStream,
                        Base64.DEFAULT);
        base64OutputStream.write(bytes);
        // Closing the Base64 stream writes the final padded group, so it must come before
        // toByteArray is read.
        base64OutputStream.close();
        base64ByteArrayOutputStream.close();

        // Base64 output is plain ASCII, so building the string with the platform charset keeps the
        // same characters.
        return new String(base64ByteArrayOutputStream.toByteArray());
    }

    /**
     * Expects text produced by objectToString and returns the result as Object for the caller to
     * cast. Malformed Base64 or stream data throws IOException, and a class missing at runtime
     * throws ClassNotFoundException.
     */
    public Object stringToObject(String stringObject) throws IOException, ClassNotFoundException {

        Object object;

        ByteArrayInputStream base64ByteArrayInputStream =
                new ByteArrayInputStream(stringObject.getBytes());
        Base64InputStream base64InputStream =
                new Base64InputStream(base64ByteArrayInputStream,
                        Base64.DEFAULT);
        ObjectInputStream objectInputStream =
                new ObjectInputStream(base64InputStream);
        object = objectInputStream.readObject();
        objectInputStream.close();

        return object;
    }

    /**
     * After removal, getSensibleData returns null and getBoolean returns false for this key.
     */
    public void deleteSensibleData(Context c, String key) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key).apply();
    }

}

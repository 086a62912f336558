/*
 * Call and SMS helpers for driving mode. They end the current call through reflection on the
 * internal telephony service, send multipart SMS, decide whether an auto-reply should go out from
 * the roaming and same-country preferences, and summarise call and SMS reports. sendSMSDependsCase
 * builds on isRoaming (TelephonyManager) and isDifferentCountry (libphonenumber). getInstance
 * hands out one shared instance.
 */
package cat.gencat.mobi.conduint.utils;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.beans.PreferencesConduint;
import cat.gencat.mobi.conduint.beans.Report;
import cat.gencat.mobi.conduint.service.DrivingService;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CallUtils {
    public static CallUtils callUtils = null;

    public static CallUtils getInstance() {
        if (callUtils == null) {
            callUtils = new CallUtils();
        }

        return callUtils;
    }

    /**
     * Reaches ServiceManager through ServiceManagerNative.asInterface with a placeholder Binder
     * and fetches the "phone" service binder. It wraps that binder with the ITelephony stub's
     * asInterface and invokes endCall. Any exception in that chain is printed and swallowed, so
     * the method returns normally whether or not the call ended.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void killCall(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        Class c = null;
        try {
            c = Class.forName(tm.getClass().getName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            c.getDeclaredMethod("getITelephony");
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        }

        try {
            Class telephonyService = Class.forName("com.android.internal.telephony.ITelephony");
            // Takes the first nested class of ITelephony as the stub that provides asInterface.
            Class telephonyStubClass = telephonyService.getClasses()[0];

            Class serviceManagerClass = Class.forName("android.os.ServiceManager");
            Class serviceManagerNativeClass = Class.forName("android.os.ServiceManagerNative");

            Method getService = serviceManagerClass.getMethod("getService", String.class);
            Method tempInterfaceMethod = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);

            Binder tmpBinder = new Binder();
            tmpBinder.attachInterface(null, "fake");

            Object serviceManagerObject = tempInterfaceMethod.invoke(null, tmpBinder);
            IBinder retbinder = (IBinder) getService.invoke(serviceManagerObject, "phone");
            Method serviceMethod = telephonyStubClass.getMethod("asInterface", IBinder.class);
            Object telephonyObject = serviceMethod.invoke(null, retbinder);
            Method endCall = telephonyService.getMethod("endCall");
            endCall.invoke(telephonyObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * divideMessage splits the text into parts that each fit one SMS. The null service centre uses
     * the default one, and the null sent and delivery intents mean no status is reported back.
     */
    public void sendSMS(String phoneNumber, String message) {
        SmsManager sm = SmsManager.getDefault();
        ArrayList<String> smslist = sm.divideMessage(message);

        sm.sendMultipartTextMessage(phoneNumber, null, smslist, null, null);
    }

    /**
     * Roaming is checked before country. Example: only same-country is enabled, the network is
     * Spain and the number is +33…, so the countries differ and the method returns false. With
     * both preferences off it returns true before any telephony lookup.
     */
    public boolean sendSMSDependsCase(Context context, PreferencesConduint preferences, String numberPhone) {
        // We send automatic SMS if "Auto reply" is disabled, EXCEPT if ["Auto reply" is enabled and "Method auto reply" is "sameCountry" AND is NOT the same country]
        // OR
        // ["Auto reply" is enabled and "Method auto reply" is "roaming" AND there is roaming]

        // If "Auto reply" is disabled, always send automatic SMS
        if (!preferences.isAutoReplyInSameCountry() && !preferences.isAutoReplyRoaming()) {
            return true;
        }

        // Check roaming parameters
        if (isRoaming(context) && preferences.isAutoReplyRoaming()) {
            return false;
        }

        // Check same country parameters
        if (isDifferentCountry(context, numberPhone) && preferences.isAutoReplyInSameCountry()) {
            return false;
        }

        return true;
    }

    /**
     * Compares the calling code of the current network's country with the number's calling code.
     * Numbers without an international prefix are parsed as Spanish ("ES"). Example: on network
     * "es" (34), "+33 6…" gives 33 and returns true, while "612…" gives 34 and returns false.
     * Unparseable numbers return false, so they count as same country.
     */
    private boolean isDifferentCountry(Context context, String phone) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkCountryISO = telephonyManager.getNetworkCountryIso();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        int currentCountry = phoneUtil.getCountryCodeForRegion(networkCountryISO.toUpperCase());

        PhoneNumber numberPhone;
        int numberCountry;

        try {
            numberPhone = phoneUtil.parse(phone, "ES");

            numberCountry = numberPhone.getCountryCode();
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
            return false;
        }

        return currentCountry != numberCountry;
    }

    /**
     * True while the phone is registered on a network abroad, whatever the data roaming setting.
     */
    private boolean isRoaming(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.isNetworkRoaming();
    }

    /**
     * Reports of type STATE_CALL count as calls; every other type counts as SMS. Example: two
     * calls and one SMS give "2 <calls text>, 1 <sms text>". An empty list returns "".
     */
    public String getNumberCallsAndSMS(Context context, List<Report> lReports) {
        int numberCalls = 0, numberSMS = 0;

        for (Report item : lReports) {
            if (item.getType() == DrivingService.STATE_CALL) {
                numberCalls++;
            } else {
                numberSMS++;
            }
        }

        if (numberCalls > 0 && numberSMS > 0) {
            return numberCalls + " " + context.getString(R.string.registers_calls_text) + ", " + numberSMS + " " + context.getString(R.string.registers_sms_text);
        } else if (numberCalls > 0) {
            return numberCalls + " " + context.getString(R.string.registers_calls_text);
        } else if (numberSMS > 0) {
            return numberSMS + " " + context.getString(R.string.registers_sms_text);
        } else {
            return "";
        }
    }

}

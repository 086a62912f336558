/*
 * Wraps a Context so its resources use a chosen language. wrap reads the current primary locale
 * with the accessor for the running API level. If the language is non-empty and differs, it sets
 * the JVM default locale and builds a configuration context with that locale; otherwise it wraps
 * the original context. The four static accessors choose between the N+ locale list and the older
 * single locale field.
 */
package cat.gencat.mobi.conduint.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class ContextLanguageHelper extends ContextWrapper {
    public ContextLanguageHelper(Context base) {
        super(base);
    }

    /**
     * Example: system "es" with language "ca" changes the default locale and returns a new
     * configuration context. Language "es" or "" returns a wrapper around the unchanged context. A
     * null language would throw on equals.
     */
    public static ContextWrapper wrap(Context context, String language) {
        Configuration config = context.getResources().getConfiguration();

        Locale sysLocale = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = getSystemLocale(config);
        } else {
            sysLocale = getSystemLocaleLegacy(config);
        }

        if (!language.equals("") && !sysLocale.getLanguage().equals(language)) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setSystemLocale(config, locale);
            } else {
                setSystemLocaleLegacy(config, locale);
            }

            context = context.createConfigurationContext(config);
        }

        return new ContextLanguageHelper(context);
    }

    @SuppressWarnings("deprecation")
    public static Locale getSystemLocaleLegacy(Configuration config) {
        return config.locale;
    }

    /**
     * On N and later the first entry in the locale list is the primary locale; setSystemLocale
     * below replaces the list with that single locale.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration config) {
        return config.getLocales().get(0);
    }

    @SuppressWarnings("deprecation")
    public static void setSystemLocaleLegacy(Configuration config, Locale locale) {
        config.locale = locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void setSystemLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
    }
}

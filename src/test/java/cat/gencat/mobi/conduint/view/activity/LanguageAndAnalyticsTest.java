/*
 * Robolectric tests that swap FirebaseAnalytics for a shadow that records each event as a string.
 * They check that screen texts follow the stored language and which analytics events the
 * preferences, help and VIP screens report. The event list is static and shared by all tests, and
 * setUp empties it. texts and collect walk the decor view and gather the text of every TextView,
 * hidden ones included.
 */
package cat.gencat.mobi.conduint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cat.gencat.mobi.conduint.TestContacts;
import cat.gencat.mobi.conduint.beans.ContactConduint;
import cat.gencat.mobi.conduint.beans.PreferencesConduint;
import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.business.ConfigurationBO;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Registers the shadow, so every FirebaseAnalytics.logEvent call in these tests is recorded rather
 * than sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LanguageAndAnalyticsTest.ShadowFirebaseAnalytics.class)
public class LanguageAndAnalyticsTest {

    /** Records what the trackers hand to FirebaseAnalytics.logEvent, as "event {key=value, ...}". */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowFirebaseAnalytics {
        /**
         * Static, because Robolectric makes a shadow for each FirebaseAnalytics instance, and
         * events from all of them need to land in one list.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // The TreeSet sorts the key=value pairs, so the recorded string does not depend on
            // Bundle key order; for example "select_content [content_type=Contactes VIP,
            // item_id=2]".
            TreeSet<String> values = new TreeSet<>();
            for (String key : params.keySet()) {
                values.add(key + "=" + params.get(key));
            }
            events.add(name + " " + values);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConfigurationBO config = FrontControllerConduint.getInstance().getConfigurationBO();

    @Before
    public void setUp() {
        ShadowFirebaseAnalytics.events.clear();
    }

    // With no language stored the screen is in Catalan; with "es", then "en" stored, in Spanish, then English.
    @Test
    public void screenTextsFollowStoredLanguage() {
        // With no language stored, the texts are in Catalan.
        List<String> texts = texts(Robolectric.buildActivity(PreferencesActivity.class).setup().get());
        assertTrue(texts.contains("Preferències") && texts.contains("Resposta automàtica per SMS"));
        // Each new activity reads the language stored before it is built, so storing a language
        // switches the next screen.
        config.setLanguage(app, "es");
        texts = texts(Robolectric.buildActivity(PreferencesActivity.class).setup().get());
        assertTrue(texts.contains("Preferencias") && texts.contains("Respuesta automática por SMS"));
        config.setLanguage(app, "en");
        texts = texts(Robolectric.buildActivity(PreferencesActivity.class).setup().get());
        assertTrue(texts.contains("Settings") && texts.contains("Automatic SMS reply"));
    }

    // Each resume of a named screen reports its screen name; a screen without one reports none.
    @Test
    public void resumeReportsScreenName() {
        ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
        // Pausing and resuming gives a second resume, and so a second screen_view event.
        controller.pause().resume();
        ShadowChoreographer.setPaused(true);
        // HelpActivity is built too, but it adds no screen_view, so the list holds only the two
        // preference events.
        Robolectric.buildActivity(HelpActivity.class).setup();
        List<String> screens = new ArrayList<>();
        for (String event : ShadowFirebaseAnalytics.events) {
            // Only events whose names start with screen_view are kept, since the screens may log
            // other events as well.
            if (event.startsWith(FirebaseAnalytics.Event.SCREEN_VIEW)) {
                screens.add(event);
            }
        }
        assertEquals(List.of("screen_view [screen_name=Preferències]", "screen_view [screen_name=Preferències]"), screens);
    }

    // Toggling auto-reply by its row reports "Activa SMS", then "Desactiva SMS".
    @Test
    public void autoReplyRowReportsSmsEvents() {
        PreferencesConduint preferences = config.getPreferences(app);
        // Auto-reply starts off, so the first click activates it and the second deactivates it.
        preferences.setAutoReply(false);
        config.setPreferences(app, preferences);
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // Events logged while the screen was being built are cleared, so only the two clicks are
        // compared.
        ShadowFirebaseAnalytics.events.clear();
        activity.findViewById(R.id.activity_preferences_autoreply_rl).performClick();
        activity.findViewById(R.id.activity_preferences_autoreply_rl).performClick();
        assertEquals(List.of("select_content [content_type=Activa SMS]", "select_content [content_type=Desactiva SMS]"),
                ShadowFirebaseAnalytics.events);
    }

    // Leaving the VIP screen reports the VIP event with the number of VIP contacts.
    @Test
    public void savingVipContactsReportsVipEvent() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Both registered contacts are also saved as VIP before the screen opens, so the count
        // reported on leaving is 2.
        TestContacts.register(new String[]{"Anna Roca", "600000001", null}, new String[]{"Jordi Vila", "600000002", null});
        List<ContactConduint> vip = new ArrayList<>();
        for (String[] row : new String[][]{{"Anna Roca", "600000001"}, {"Jordi Vila", "600000002"}}) {
            ContactConduint contact = new ContactConduint();
            contact.setName(row[0]);
            contact.setNumber(row[1]);
            vip.add(contact);
        }
        FrontControllerConduint.getInstance().getContactsBO().saveContactsVip(app, vip);
        ContactsVIPActivity activity = Robolectric.buildActivity(ContactsVIPActivity.class).setup().get();
        StickyListHeadersListView list = activity.findViewById(R.id.activity_contacts_vip_lv);
        // The same wait as ContactsVIPActivityTest.loadedList: up to 3000 polls of 10 ms, idling
        // the main looper until the list has an adapter.
        for (int i = 0; i < 3000 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowFirebaseAnalytics.events.clear();
        activity.onBackPressed();
        assertEquals(List.of("select_content [content_type=Contactes VIP, item_id=2]"), ShadowFirebaseAnalytics.events);
    }

    /**
     * Unlike the VIP test's helper, this one keeps texts from views that are not visible and does
     * not filter by id.
     */
    private static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

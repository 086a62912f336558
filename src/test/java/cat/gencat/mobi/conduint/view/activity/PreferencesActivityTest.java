/*
 * Robolectric tests of the preferences screen: each setting toggled by its row and by its check
 * box, the drive-detection service and its timer, the VIP contact names, the terms and
 * accessibility links, and choosing a language. The tests check through stored(), which reads the
 * settings back from the configuration BO rather than from the widgets. setUp records the default
 * Locale and tearDown puts it back, so a language pick in one test cannot change the locale of
 * later tests. open builds the activity, idles the looper and clears started services, so service
 * checks see only what later clicks cause.
 */
package cat.gencat.mobi.conduint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.beans.ContactConduint;
import cat.gencat.mobi.conduint.beans.PreferencesConduint;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.service.DriveDetectionService;
import cat.gencat.mobi.conduint.service.TimerDriveDetectionService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    /**
     * The app's singleton controller, shared by every test in this class.
     */
    private final FrontControllerConduint fc = FrontControllerConduint.getInstance();
    private Application app;
    private Locale locale;
    private PreferencesActivity a;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locale = Locale.getDefault();
        fc.getConfigurationBO().setVersionCodeApp(app);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    // Preferences: each toggle by row and by box is stored; auto-reply shows its rows; drive detection runs its service.
    @Test
    public void togglesByRowAndByBoxAreStored() {
        // On a fresh screen the auto-reply rows start collapsed, and the VIP line shows the
        // empty-contacts text.
        open();
        View autoReplyRows = a.findViewById(R.id.activity_preferences_autoreply_layout_desplegable);
        assertEquals(View.GONE, autoReplyRows.getVisibility());
        assertEquals(a.getString(R.string.contacts_empty), text(R.id.activity_preferences_vip_contact_names));

        // Tapping the auto-reply row expands its rows.
        click(R.id.activity_preferences_autoreply_rl);
        assertEquals(View.VISIBLE, autoReplyRows.getVisibility());
        click(R.id.activity_preferences_bluetooth_rl);
        click(R.id.activity_preferences_autoreply_country_rl);
        click(R.id.activity_preferences_autoreply_roaming_rl);
        // Each tap flips one stored setting, and tapping a row and then its box flips that setting
        // back. For example, bluetooth reads false after its row tap and true after its box tap.
        // Drive detection, which was not touched, stays true in both lists.
        assertEquals(Arrays.asList(false, true, false, false, true), stored());
        click(R.id.activity_preferences_bluetooth_cb);
        click(R.id.activity_preferences_autoreply_country_cb);
        click(R.id.activity_preferences_autoreply_roaming_cb);
        click(R.id.activity_preferences_autoreply_cb);
        assertEquals(Arrays.asList(true, false, true, true, true), stored());
        // Unchecking the auto-reply box collapses its rows again.
        assertEquals(View.GONE, autoReplyRows.getVisibility());

        // Turning detection off by its row stops DriveDetectionService, and turning it on by its
        // box starts it.
        click(R.id.activity_preferences_drive_rl);
        assertFalse(stored().get(4));
        assertEquals(DriveDetectionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        click(R.id.activity_preferences_drive_cb);
        assertTrue(stored().get(4));
        assertEquals(DriveDetectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        click(R.id.activity_preferences_autoreply_cb);
        assertEquals(View.VISIBLE, autoReplyRows.getVisibility());
        assertTrue(stored().get(1));
    }

    // Preferences: a running drive-detection timer shows its line without touching the stored setting; the row stops it.
    @Test
    public void runningTimerShowsItsLine() {
        // Stores detection as off with a timer time of "11:30", then makes the shadow
        // ActivityManager report TimerDriveDetectionService as running, so the screen shows the
        // timer line on open.
        PreferencesConduint prefs = fc.getConfigurationBO().getPreferences(app);
        prefs.setDriveDetection(false);
        fc.getConfigurationBO().setPreferences(app, prefs);
        fc.getConfigurationBO().setDateTimerDriveDetection(app, "11:30");
        ActivityManager.RunningServiceInfo timer = new ActivityManager.RunningServiceInfo();
        timer.service = new ComponentName(app, TimerDriveDetectionService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(timer));
        open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_preferences_drive_timer_ll).getVisibility());
        assertEquals(a.getString(R.string.preferences_detect_drive_timer_text) + " 11:30", text(R.id.activity_preferences_drive_timer_tv));
        assertFalse(stored().get(4));

        // While the timer runs, the detection row stops the timer service and hides its line.
        click(R.id.activity_preferences_drive_rl);
        assertEquals(TimerDriveDetectionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.GONE, a.findViewById(R.id.activity_preferences_drive_timer_ll).getVisibility());
        // with the timer stopped, the box stores the setting again
        click(R.id.activity_preferences_drive_cb);
        assertTrue(stored().get(4));
    }

    // Preferences: the VIP row names the stored VIPs; the terms and accessibility rows open their screens.
    @Test
    public void rowsShowVipNamesAndOpenTermsAndLink() {
        // Two VIPs that share one number, stored in the order Anna then Marc. The VIP row joins
        // their names with ", " in that order.
        List<ContactConduint> vips = new ArrayList<>();
        for (String name : new String[]{"Anna", "Marc"}) {
            ContactConduint c = new ContactConduint();
            c.setName(name);
            c.setNumber("600000000");
            vips.add(c);
        }
        fc.getContactsBO().saveContactsVip(app, vips);
        open();
        assertEquals("Anna, Marc", text(R.id.activity_preferences_vip_contact_names));

        click(R.id.activity_preferences_terms_rl);
        Intent terms = shadowOf(a).getNextStartedActivity();
        assertEquals(LegalAdviceActivity.class.getName(), terms.getComponent().getClassName());
        // The terms screen is opened with its boolean extra set to true.
        assertTrue(terms.getBooleanExtra(LegalAdviceActivity.BUNDLE_EXTRA_PARAM, false));
        click(R.id.activity_preferences_accessibility_rl);
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The accessibility row opens the URL held in the string resource with ACTION_VIEW.
        assertEquals(Uri.parse(a.getString(R.string.preferences_accessibility_services_url)), link.getData());
    }

    // Preferences: picking English stores "en" and returns the language change; the stored language is no change.
    @Test
    public void pickingEnglishStoresItAndReturnsTheChange() {
        open();
        // Setting up the spinner's first selection does not count as a change and does not finish
        // the screen.
        assertFalse(a.isFinishing());
        ((Spinner) a.findViewById(R.id.activity_preferences_language_spinner)).setSelection(2);
        // Spinner selection callbacks are posted, so the looper is idled before checking what was
        // stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en", fc.getConfigurationBO().getLanguage(app));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra(PreferencesActivity.CHANGED_LANGUAGE_STATE, false));
    }

    /**
     * Idles the startup work first, so that services started during setup are cleared along with
     * it.
     */
    private void open() {
        a = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Stored bluetooth, auto-reply, same-country, roaming and drive detection. */
    private List<Boolean> stored() {
        PreferencesConduint p = fc.getConfigurationBO().getPreferences(app);
        return Arrays.asList(p.isBluetooth(), p.isAutoReply(), p.isAutoReplyInSameCountry(), p.isAutoReplyRoaming(), p.isDriveDetection());
    }
}

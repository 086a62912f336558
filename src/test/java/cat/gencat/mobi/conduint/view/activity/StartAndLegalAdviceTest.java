/*
 * Runs the app's start screens under Robolectric and checks where each one leads. afterSplash
 * launches the package's launch activity, advances the main looper past the splash delay and
 * returns the intent the splash started. accepted reads the stored legal-advice flag through the
 * controller. The first test walks from splash to legal advice, help and main, and checks that the
 * flag changes only when the user accepts. The second opens legal advice from preferences and
 * checks that it cannot be accepted there. Both tests expect the flag to start as false.
 */
package cat.gencat.mobi.conduint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;

@RunWith(RobolectricTestRunner.class)
public class StartAndLegalAdviceTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private Intent afterSplash() {
        // afterSplash runs several times in one test, so starts recorded on the application by
        // earlier runs are dropped first.
        shadowOf(app).clearNextStartedActivities();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash must start nothing within 1400 ms but must have finished by 1600 ms, so the
        // splash delay has to fall between those two bounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Goes through the controller singleton, so it returns the value the accept button stored.
     */
    private boolean accepted() {
        return FrontControllerConduint.getInstance().getConfigurationBO().getPreferences(app).isAcceptLegalAdvice();
    }

    // Splash, legal advice shown until accepted, onboarding, home; a later start goes straight home.
    @Test
    public void firstStartAcceptsLegalAdviceThenGoesHome() {
        Intent legal = afterSplash();
        assertEquals(LegalAdviceActivity.class.getName(), legal.getComponent().getClassName());
        // Destroying the screen without accepting leaves the flag unset, so the next splash run
        // must route to legal advice again.
        Robolectric.buildActivity(LegalAdviceActivity.class, legal).setup().destroy();
        assertEquals(LegalAdviceActivity.class.getName(), afterSplash().getComponent().getClassName());

        // Reuses the first intent to open a fresh instance, which shows the accept flow.
        LegalAdviceActivity advice = Robolectric.buildActivity(LegalAdviceActivity.class, legal).setup().get();
        assertEquals(app.getString(R.string.legal_advice_text),
                ((TextView) advice.findViewById(R.id.activity_legal_advice_tv)).getText().toString());
        assertFalse(accepted());
        // A single click must store the flag, finish the screen and start HelpActivity.
        advice.findViewById(R.id.activity_legal_advice_accept_bt).performClick();
        assertTrue(accepted());
        assertTrue(advice.isFinishing());
        Intent help = shadowOf(advice).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());

        // Pauses Robolectric's Choreographer so frame callbacks posted by the help and main
        // screens are not run while the looper idles.
        ShadowChoreographer.setPaused(true);
        HelpActivity onboarding = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // The jump button skips the rest of onboarding, finishes the help screen and opens
        // MainActivity.
        onboarding.findViewById(R.id.activity_help_jump).performClick();
        assertTrue(onboarding.isFinishing());
        Intent home = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertEquals(app.getString(R.string.app_name),
                ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());

        // With the flag now stored, a new splash run skips legal advice and goes straight home.
        assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    // From Preferences the legal advice has no accept button and the back arrow closes it.
    @Test
    public void legalAdviceFromPreferencesOnlyShowsText() {
        // Built without an intent, the way the settings screen is normally reached.
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        preferences.findViewById(R.id.activity_preferences_terms_rl).performClick();
        Intent intent = shadowOf(preferences).getNextStartedActivity();
        LegalAdviceActivity advice = Robolectric.buildActivity(LegalAdviceActivity.class, intent).setup().get();

        // Reached from preferences, the legal advice screen hides the accept button instead of
        // showing it.
        assertEquals(View.GONE, advice.findViewById(R.id.activity_legal_advice_accept_bt).getVisibility());
        assertEquals(app.getString(R.string.legal_advice_title),
                ((TextView) advice.findViewById(R.id.toolbar_title)).getText().toString());
        // Finds the toolbar's back arrow by its content description, and exactly one view must
        // match.
        ArrayList<View> back = new ArrayList<>();
        advice.getToolbar().findViewsWithText(back, app.getString(R.string.back_arrow_content_description),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, back.size());
        back.get(0).performClick();
        assertTrue(advice.isFinishing());
        // Closing the screen this way must not set the flag.
        assertFalse(accepted());
    }
}

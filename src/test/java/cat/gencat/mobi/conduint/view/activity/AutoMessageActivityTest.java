/*
 * Robolectric tests of AutoMessageActivity, the screen that edits the auto-reply text. The field
 * opens with the default text. The save menu action stores the edited text into the stored
 * preferences and closes the screen, while the toolbar's back arrow closes it and leaves the
 * stored text unchanged.
 */
package cat.gencat.mobi.conduint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.beans.Constants;
import cat.gencat.mobi.conduint.beans.PreferencesConduint;
import cat.gencat.mobi.conduint.business.ConfigurationBO;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;

@RunWith(RobolectricTestRunner.class)
public class AutoMessageActivityTest {

    private Application app;
    private ConfigurationBO config;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        config = FrontControllerConduint.getInstance().getConfigurationBO();
        // Auto-reply is switched on first so saveStoresMessage can check that saving keeps this
        // flag.
        PreferencesConduint preferences = config.getPreferences(app);
        preferences.setAutoReply(true);
        config.setPreferences(app, preferences);
    }

    /**
     * Opens the screen and checks the field shows the default text, which holds only while no
     * message has been saved. It then types a new one without saving.
     */
    private AutoMessageActivity openAndEdit() {
        AutoMessageActivity activity = Robolectric.buildActivity(AutoMessageActivity.class).setup().get();
        EditText message = activity.findViewById(R.id.activity_auto_message_et);
        assertEquals(Constants.PREFERENCES_AUTOREPLY_TEXT, message.getText().toString());
        message.setText("Conduint, truco després");
        return activity;
    }

    // The save action stores the edited message and keeps the other preferences.
    @Test
    public void saveStoresMessage() {
        AutoMessageActivity activity = openAndEdit();
        // Clicks the save item as the options menu would, with the edited text still in the field.
        shadowOf(activity).clickMenuItem(R.id.action_save_message);

        assertEquals("Conduint, truco després", config.getPreferences(app).getAutoReplyMessage());
        assertTrue(config.getPreferences(app).isAutoReply());
        assertTrue(activity.isFinishing());
    }

    // The back arrow leaves without saving.
    @Test
    public void backArrowLeavesWithoutSaving() {
        AutoMessageActivity activity = openAndEdit();
        ArrayList<View> arrow = new ArrayList<>();
        // Finds the toolbar's back arrow by its content description; get(0) below throws if no
        // view matches.
        activity.getToolbar().findViewsWithText(arrow, app.getString(R.string.back_arrow_content_description),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        arrow.get(0).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Constants.PREFERENCES_AUTOREPLY_TEXT, config.getPreferences(app).getAutoReplyMessage());
    }
}

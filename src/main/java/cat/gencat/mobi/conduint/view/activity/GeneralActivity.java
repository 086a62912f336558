/*
 * Base class for the app's screens, covering the interface language, analytics and the shared
 * toolbar. Before the context is attached, it reads the stored language and applies it as the
 * locale, both to the base context and to the activity's and application's resources. onCreate
 * builds the tracker provider and screen tracker, and each onResume reports getScreenName to
 * analytics. Subclasses supply a toolbar title and may call setToolbar after their layout is set.
 */
package cat.gencat.mobi.conduint.view.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.analytics.ScreenName;
import cat.gencat.mobi.conduint.analytics.ScreenTracker;
import cat.gencat.mobi.conduint.analytics.TrackerProvider;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;

import java.util.Locale;

public abstract class GeneralActivity extends AppCompatActivity {

    private TextView toolbarTitle;
    private Toolbar toolbar;
    private ImageView iconReportTransparent;

    // Analytics
    protected TrackerProvider trackerProvider;
    /**
     * Created in inject and used on every resume.
     */
    private ScreenTracker screenTracker;

    /**
     * Subclasses override this to report their own screen; those that don't are reported as
     * UNKNOWN.
     */
    protected ScreenName getScreenName() {
        return ScreenName.UNKNOWN;
    }

    private void inject() {
        this.trackerProvider = new TrackerProvider(this);
        this.screenTracker = trackerProvider.provideScreenTracker();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses that use trackerProvider must call super.onCreate before reading it.
        inject();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, so coming back to a screen reports it again.
        this.screenTracker.setCurrentScreen(this, this.getScreenName());
    }

    /**
     * Needs a layout that contains toolbar_title. When getToolbarTitle is null, the toolbar is not
     * looked up or set as the action bar, so getToolbar keeps returning null.
     */
    public void setToolbar() {
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        if (getToolbarTitle() != null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbarTitle.setText(getToolbarTitle());

            //remove the default data just for cleaning the Toolbar
            toolbar.setTitle("");

            setSupportActionBar(toolbar);
        }

        iconReportTransparent = (ImageView) findViewById(R.id.toolbar_icon_no_view);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public ImageView getIconReportTransparent() {
        return iconReportTransparent;
    }

    public abstract String getToolbarTitle();

    @Override
    protected void attachBaseContext(Context base) {

        // The stored language is upper-cased, for example "ca" becomes "CA"; java.util.Locale
        // turns the language code back to lower case.
        String language = getLanguageFromStorage(base);

        // From API 26 a context built with the new locale is attached; older versions rely only on
        // setApplicationLanguage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Configuration config = base.getResources().getConfiguration();
            config.setLocale(new Locale(language));
            base = base.createConfigurationContext(config);
        }

        super.attachBaseContext(base);
        // Called after super.attachBaseContext, because getResources needs the base context to be
        // attached.
        setApplicationLanguage(language);
    }

    private String getLanguageFromStorage(Context context) {
        return FrontControllerConduint.getInstance().getConfigurationBO().getLanguage(context).toUpperCase();
    }

    /**
     * Updates both the activity's and the application's resources, so strings loaded through the
     * application context also use the chosen language.
     */
    private void setApplicationLanguage(String language) {
        Resources activityRes = getResources();
        Configuration activityConf = activityRes.getConfiguration();
        Locale newLocale = new Locale(language);
        activityConf.setLocale(newLocale);
        activityRes.updateConfiguration(activityConf, activityRes.getDisplayMetrics());

        Resources applicationRes = getApplicationContext().getResources();
        Configuration applicationConf = applicationRes.getConfiguration();
        applicationConf.setLocale(newLocale);
        applicationRes.updateConfiguration(applicationConf, applicationRes.getDisplayMetrics());
    }
}

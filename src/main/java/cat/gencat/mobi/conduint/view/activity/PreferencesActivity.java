/*
 * Shows and edits the stored app settings: Bluetooth, SMS auto-reply with its same-country and
 * roaming options, drive detection, VIP contacts, the auto-reply text and the UI language. On
 * every onResume it reloads the PreferencesConduint object from the configuration store, looks up
 * the views, attaches listeners, and paints the checkboxes, the drive timer state and the VIP
 * names from that object. A change arrives through a row tap, which flips the checkbox and saves,
 * or through the checkbox listener, which updates the same object and saves it, sends tracker
 * events, and for drive detection starts or stops DriveDetectionService. A running
 * TimerDriveDetectionService with a stored date forces the drive box on without saving it. Picking
 * a different language stores it, updates the locale, and finishes with a RESULT_OK intent flagged
 * by CHANGED_LANGUAGE_STATE.
 */
package cat.gencat.mobi.conduint.view.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.analytics.ScreenName;
import cat.gencat.mobi.conduint.analytics.bluetooth.BluetoothTracker;
import cat.gencat.mobi.conduint.analytics.driving.DrivingTracker;
import cat.gencat.mobi.conduint.analytics.sms.SmsTracker;
import cat.gencat.mobi.conduint.beans.Constants;
import cat.gencat.mobi.conduint.beans.ContactConduint;
import cat.gencat.mobi.conduint.beans.PreferencesConduint;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.service.DriveDetectionService;
import cat.gencat.mobi.conduint.service.TimerDriveDetectionService;
import cat.gencat.mobi.conduint.utils.SysUtils;

import java.util.List;
import java.util.Locale;

/**
 * The activity is its own click, check-change and spinner listener, and each callback dispatches
 * on the id of the view that fired it.
 */
public class PreferencesActivity extends GeneralActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    /**
     * Key of the boolean extra put on the result intent when the language changes; the caller
     * reads it after this activity finishes.
     */
    public static final String CHANGED_LANGUAGE_STATE = "cat.gencat.mobi.conduint.view.activity.PreferencesActivity.CHANGED_LANGUAGE_STATE";

    /**
     * Spinner positions for each language; they index into the entries of R.array.language_name,
     * so their values must follow that array's order.
     */
    private static final int SELECT_LANGUAGE_CA = 0;
    private static final int SELECT_LANGUAGE_ES = 1;
    private static final int SELECT_LANGUAGE_EN = 2;

    /**
     * Filled by inject in onCreate, before any listener that sends their events is attached.
     */
    BluetoothTracker bluetoothTracker;
    DrivingTracker drivingTracker;
    SmsTracker smsTracker;

    private CheckBox checkAutoreply;
    private CheckBox checkBluetooth;
    private CheckBox checkDriveDetection;
    private CheckBox checkAutoreplyCountry;
    private CheckBox checkAutoreplyRoaming;

    private TextView autoReplyMessage;
    private TextView contactsVipText;
    private TextView driveTimerText;
    private LinearLayout driveTimerLayout;
    private LinearLayout roamingAndCountryLayout;
    private ImageView iconDriveDetectionGrey;
    /**
     * True only while a timer date is stored and TimerDriveDetectionService is running; while it
     * is set, drive checkbox changes are neither saved nor passed to DriveDetectionService.
     */
    private boolean textMessageDateBoolean = false;
    /**
     * Loaded again in every onResume and shared by all change handlers, which change it and write
     * the whole object back.
     */
    private PreferencesConduint preferences;
    /**
     * Holds the intent last used to start or stop DriveDetectionService.
     */
    private Intent driveDetectionService;
    private Spinner languageSpinner;
    /**
     * Language code read from configuration in paintLanguage; saveLanguage compares the spinner's
     * choice with it to tell a real change from the selection that paintLanguage makes.
     */
    private String LAST_LANGUAGE;

    @Override
    protected ScreenName getScreenName() {
        return ScreenName.PREFERENCES;
    }

    private void inject() {
        bluetoothTracker = trackerProvider.provideBluetoothTracker();
        drivingTracker = trackerProvider.provideDrivingTracker();
        smsTracker = trackerProvider.provideSmsTracker();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        setToolbar();
        getToolbar().setNavigationIcon(R.drawable.ic_arrow_back);
        getToolbar().setNavigationContentDescription(R.string.back_arrow_content_description);
        inject();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on each resume, so edits made in other screens, such as the VIP list or the
        // auto-reply text, show here.
        preferences = FrontControllerConduint.getInstance().getConfigurationBO().getPreferences(this);

        // Order matters: listeners are attached before markPreferences, so any checkbox whose
        // stored value differs from its current state fires onCheckedChanged, which writes the
        // value back and, for drive detection, starts or stops DriveDetectionService; the timer
        // check runs afterwards and can force the drive box on.
        initializeLayouts();
        markPreferences();
        detectAndPaintDriveDetectionTimer();
        addContactsVip();
    }

    /**
     * Runs on every resume, so the view lookups, listeners and spinner adapter are set up again
     * each time.
     */
    private void initializeLayouts() {

        RelativeLayout vipLayout = findViewById(R.id.activity_preferences_vip_rl);
        RelativeLayout bluetoothLayout = findViewById(R.id.activity_preferences_bluetooth_rl);
        RelativeLayout autoreplyLayout = findViewById(R.id.activity_preferences_autoreply_rl);
        ConstraintLayout autoreplyMessageLayout = findViewById(R.id.activity_preferences_autoreply_message_rl);
        RelativeLayout autoreplyCountryLayout = findViewById(R.id.activity_preferences_autoreply_country_rl);
        RelativeLayout autoreplyRoamingLayout = findViewById(R.id.activity_preferences_autoreply_roaming_rl);
        RelativeLayout driveLayout = findViewById(R.id.activity_preferences_drive_rl);
        RelativeLayout termsLayout = findViewById(R.id.activity_preferences_terms_rl);
        ConstraintLayout accessibilityLayout = findViewById(R.id.activity_preferences_accessibility_rl);

        checkBluetooth = findViewById(R.id.activity_preferences_bluetooth_cb);
        checkAutoreply = findViewById(R.id.activity_preferences_autoreply_cb);
        checkAutoreplyCountry = findViewById(R.id.activity_preferences_autoreply_country_cb);
        checkAutoreplyRoaming = findViewById(R.id.activity_preferences_autoreply_roaming_cb);
        checkDriveDetection = findViewById(R.id.activity_preferences_drive_cb);
        autoReplyMessage = findViewById(R.id.activity_preferences_autoreply_message_description_tv);
        contactsVipText = findViewById(R.id.activity_preferences_vip_contact_names);
        driveTimerLayout = findViewById(R.id.activity_preferences_drive_timer_ll);
        driveTimerText = findViewById(R.id.activity_preferences_drive_timer_tv);
        iconDriveDetectionGrey = findViewById(R.id.activity_preferences_drive_icon_grey);
        languageSpinner = findViewById(R.id.activity_preferences_language_spinner);
        roamingAndCountryLayout = findViewById(R.id.activity_preferences_autoreply_layout_desplegable);

        vipLayout.setOnClickListener(this);
        bluetoothLayout.setOnClickListener(this);
        autoreplyLayout.setOnClickListener(this);
        autoreplyMessageLayout.setOnClickListener(this);
        autoreplyCountryLayout.setOnClickListener(this);
        autoreplyRoamingLayout.setOnClickListener(this);
        driveLayout.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        accessibilityLayout.setOnClickListener(this);

        // Adds a click action labelled with the pref_accessibility_talkback text, so accessibility
        // services announce that label for this row.
        ViewCompat.setAccessibilityDelegate(accessibilityLayout, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                AccessibilityNodeInfoCompat.AccessibilityActionCompat touchAction = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, getResources().getString(R.string.pref_accessibility_talkback));
                info.addAction(touchAction);
            }
        });

        checkBluetooth.setOnCheckedChangeListener(this);
        checkAutoreply.setOnCheckedChangeListener(this);
        checkDriveDetection.setOnCheckedChangeListener(this);
        checkAutoreplyCountry.setOnCheckedChangeListener(this);
        checkAutoreplyRoaming.setOnCheckedChangeListener(this);


        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.language_name, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        // Tints the spinner's background drawable with the _666666 colour resource.
        languageSpinner.getBackground().setColorFilter(ContextCompat.getColor(this, R.color._666666), PorterDuff.Mode.SRC_ATOP);
        languageSpinner.setAdapter(adapter);
        languageSpinner.setOnItemSelectedListener(this);
        // Selects the stored language's position; because the listener is already attached, this
        // selection can reach onItemSelected, where saveLanguage sees no change because the
        // position maps back to LAST_LANGUAGE.
        paintLanguage();

    }

    /**
     * Copies the stored flags and the auto-reply text onto the controls; the roaming and
     * same-country panel is shown only while auto-reply is on.
     */
    private void markPreferences() {
        checkBluetooth.setChecked(preferences.isBluetooth());
        checkAutoreply.setChecked(preferences.isAutoReply());
        checkDriveDetection.setChecked(preferences.isDriveDetection());
        checkAutoreplyCountry.setChecked(preferences.isAutoReplyInSameCountry());
        checkAutoreplyRoaming.setChecked(preferences.isAutoReplyRoaming());
        autoReplyMessage.setText(preferences.getAutoReplyMessage());

        if (preferences.isAutoReply()) {
            roamingAndCountryLayout.setVisibility(View.VISIBLE);
        } else {
            roamingAndCountryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the timer row and the grey icon only when both conditions hold; a stored date without
     * the running service, or the running service without a date, counts as no timer.
     */
    private void detectAndPaintDriveDetectionTimer() {

        //Comprobamos si hay un servicio de Drive Detection activado con un timer
        String textMessageDate = FrontControllerConduint.getInstance().getConfigurationBO().getDateTimerDriveDetection(this);
        textMessageDateBoolean = textMessageDate != null && SysUtils.getInstance().isMyServiceRunning(this, TimerDriveDetectionService.class);
        if (textMessageDateBoolean) {
            iconDriveDetectionGrey.setVisibility(View.VISIBLE);
            driveTimerLayout.setVisibility(View.VISIBLE);
            driveTimerText.setText(getString(R.string.preferences_detect_drive_timer_text) + " " + textMessageDate);
            // With textMessageDateBoolean already true, this check reaches onCheckedChanged but
            // skips its drive branch, so the stored preference stays as it was and
            // DriveDetectionService is not started.
            checkDriveDetection.setChecked(true);
        } else {
            iconDriveDetectionGrey.setVisibility(View.GONE);
            driveTimerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the VIP names with ", " and no trailing separator: for three contacts named A, B and C
     * the loop builds "A, ", then "A, B, ", then "A, B, C". A null or empty list shows the
     * contacts_empty text.
     */
    private void addContactsVip() {

        List<ContactConduint> contactsVip = FrontControllerConduint.getInstance().getContactsBO().getContactsVip(this);

        if ((contactsVip != null) && (contactsVip.size() != 0)) {
            String names = "";
            for (int i = 0; i < contactsVip.size(); i++) {
                if (i == contactsVip.size() - 1) {
                    names = names + contactsVip.get(i).getName();
                } else {
                    names = names + contactsVip.get(i).getName() + ", ";
                }
            }
            contactsVipText.setText(names);
        } else {
            contactsVipText.setText(getString(R.string.contacts_empty));
        }
    }


    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_activity_preferences);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.preferences, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The five settings rows toggle their checkbox through the check...Change helpers, the VIP,
     * message and terms rows open other screens, and the accessibility row opens a URL in whatever
     * app handles ACTION_VIEW.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.activity_preferences_bluetooth_rl:
                checkBluetoothChange();
                break;
            case R.id.activity_preferences_drive_rl:
                checkDriveDetectionChange();
                break;
            case R.id.activity_preferences_autoreply_rl:
                checkAutoReplyChange();
                break;
            case R.id.activity_preferences_autoreply_country_rl:
                checkAutoReplyOnSameCountryChange();
                break;
            case R.id.activity_preferences_vip_rl:
                startActivity(new Intent(this, ContactsVIPActivity.class));
                break;
            case R.id.activity_preferences_autoreply_message_rl:
                startActivity(new Intent(this, AutoMessageActivity.class));
                break;
            case R.id.activity_preferences_terms_rl:
                Intent legalAdviceIntent = new Intent(this, LegalAdviceActivity.class);
                legalAdviceIntent.putExtra(LegalAdviceActivity.BUNDLE_EXTRA_PARAM, true);
                startActivity(legalAdviceIntent);
                break;
            case R.id.activity_preferences_autoreply_roaming_rl:
                checkAutoReplyRoamingChange();
                break;
            case R.id.activity_preferences_accessibility_rl:
                // The URL comes from a string resource, so it can differ with the app language.
                String intentUrl = getString(R.string.preferences_accessibility_services_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(intentUrl));
                startActivity(i);
                break;
            default:
                break;
        }
    }

    /**
     * Flips the Bluetooth box; setChecked fires onCheckedChanged, which already sets the flag,
     * sends the tracker event and saves, so the setter and the save here write the same value
     * again.
     */
    private void checkBluetoothChange() {
        if (checkBluetooth.isChecked()) {
            checkBluetooth.setChecked(false);
            preferences.setBluetooth(false);
        } else {
            checkBluetooth.setChecked(true);
            preferences.setBluetooth(true);
        }

        //Guardem preferences
        FrontControllerConduint.getInstance().getConfigurationBO().setPreferences(this, preferences);
    }

    private void checkDriveDetectionChange() {

        iconDriveDetectionGrey.setVisibility(View.GONE);
        // After this tap no timer runs, so the box acts on its own again.
        textMessageDateBoolean = false;
        //si hi ha un TimerDriveDetectionService activat, el parem i borrem la data del timer
        if (SysUtils.getInstance().isMyServiceRunning(this, TimerDriveDetectionService.class)) {
            driveTimerLayout.setVisibility(View.GONE);
            // Clears the stored timer date before stopping the service, so the next
            // detectAndPaintDriveDetectionTimer finds no date and hides the timer row.
            FrontControllerConduint.getInstance().getConfigurationBO().setDateTimerDriveDetection(this, null);
            stopService(new Intent(this, TimerDriveDetectionService.class));
        }

        // setChecked here also runs onCheckedChanged. With the timer flag cleared above, that
        // listener has already saved the flag and started or stopped DriveDetectionService, so
        // the steps below run a second time.
        if (checkDriveDetection.isChecked()) {
            checkDriveDetection.setChecked(false);
            preferences.setDriveDetection(false);
            deActivateServiceDriveDetection();
        } else {
            checkDriveDetection.setChecked(true);
            preferences.setDriveDetection(true);
            activateServiceDriveDetection();
        }

        //Guardem preferences
        FrontControllerConduint.getInstance().getConfigurationBO().setPreferences(this, preferences);

    }

    /**
     * The SMS tracker events are sent only on this row path; the checkbox listener has none for
     * auto-reply. The setChecked below also runs onCheckedChanged, which sets and saves the flag
     * and sets the panel visibility before the lines after it repeat them.
     */
    private void checkAutoReplyChange() {
        if (checkAutoreply.isChecked()) {
            smsTracker.sendSmsDisableEvent();
            checkAutoreply.setChecked(false);
            preferences.setAutoReply(false);
            roamingAndCountryLayout.setVisibility(View.GONE);
        } else {
            smsTracker.sendSmsEnableEvent();
            checkAutoreply.setChecked(true);
            preferences.setAutoReply(true);
            roamingAndCountryLayout.setVisibility(View.VISIBLE);
        }

        //Guardem preferences
        FrontControllerConduint.getInstance().getConfigurationBO().setPreferences(this, preferences);
    }

    /**
     * Same pattern as the Bluetooth row: the listener fired by setChecked saves the flag, then
     * this method saves it again; no tracker event is sent for this option.
     */
    private void checkAutoReplyOnSameCountryChange() {
        if (checkAutoreplyCountry.isChecked()) {
            checkAutoreplyCountry.setChecked(false);
            preferences.setAutoReplyInSameCountry(false);
        } else {
            checkAutoreplyCountry.setChecked(true);
            preferences.setAutoReplyInSameCountry(true);
        }

        //Guardem preferences
        FrontControllerConduint.getInstance().getConfigurationBO().setPreferences(this, preferences);
    }

    /**
     * Same pattern for the roaming option: the listener saves first, then this method stores the
     * identical value again.
     */
    private void checkAutoReplyRoamingChange() {
        if (checkAutoreplyRoaming.isChecked()) {
            checkAutoreplyRoaming.setChecked(false);
            preferences.setAutoReplyRoaming(false);
        } else {
            checkAutoreplyRoaming.setChecked(true);
            preferences.setAutoReplyRoaming(true);
        }

        //Guardem preferences
        FrontControllerConduint.getInstance().getConfigurationBO().setPreferences(this, preferences);
    }


    /**
     * A single handler for all five checkboxes, chosen by view id; each branch copies isChecked
     * into preferences and saves the whole object at once, so nothing further has to be saved when
     * the screen closes.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.activity_preferences_bluetooth_cb) {
            preferences.setBluetooth(isChecked);
            if (isChecked) {
                bluetoothTracker.sendBluetoothEnabledEvent();
            } else {
                bluetoothTracker.sendBluetoothDisabledEvent();
            }
            //Guardem preferences
            FrontControllerConduint.getInstance().getConfigurationBO().setPreferences(this, preferences);

        } else if (buttonView.getId() == R.id.activity_preferences_drive_cb) {
            // Skipped while a drive timer is active, so the check forced in
            // detectAndPaintDriveDetectionTimer neither changes the stored flag nor starts the
            // service.
            if (!textMessageDateBoolean) {
                preferences.setDriveDetection(isChecked);
                if (isChecked) {
                    drivingTracker.sendDrivingAutoStartEvent();
                } else {
                    drivingTracker.sendDrivingAutoStopEvent();
                }
                //Guardem preferences
                FrontControllerConduint.getInstance().getConfigurationBO().setPreferences(this, preferences);
                if (isChecked) {
                    activateServiceDriveDetection();
                } else {
                    deActivateServiceDriveDetection();
                }
            }

        } else if (buttonView.getId() == R.id.activity_preferences_autoreply_cb) {
            preferences.setAutoReply(isChecked);

            //Guardem preferences
            FrontControllerConduint.getInstance().getConfigurationBO().setPreferences(this, preferences);

            // Visibility follows the saved value, so the sub-options show only with auto-reply on;
            // their own flags stay stored while they are hidden.
            if (isChecked) {
                roamingAndCountryLayout.setVisibility(View.VISIBLE);
            } else {
                roamingAndCountryLayout.setVisibility(View.GONE);
            }
        } else if (buttonView.getId() == R.id.activity_preferences_autoreply_country_cb) {
            preferences.setAutoReplyInSameCountry(isChecked);
            //Guardem preferences
            FrontControllerConduint.getInstance().getConfigurationBO().setPreferences(this, preferences);
        } else if (buttonView.getId() == R.id.activity_preferences_autoreply_roaming_cb) {
            preferences.setAutoReplyRoaming(isChecked);
            //Guardem preferences
            FrontControllerConduint.getInstance().getConfigurationBO().setPreferences(this, preferences);
        }
    }

    /**
     * Starts DriveDetectionService with a fresh explicit intent; the stop helper builds its own
     * intent, so stopping does not depend on an earlier start from this screen.
     */
    private void activateServiceDriveDetection() {
        driveDetectionService = new Intent(this, DriveDetectionService.class);
        startService(driveDetectionService);
    }

    private void deActivateServiceDriveDetection() {
        driveDetectionService = new Intent(this, DriveDetectionService.class);
        stopService(driveDetectionService);
    }

    /**
     * Fires for user picks and also for the selection made by paintLanguage; saveLanguage ignores
     * the latter because it matches LAST_LANGUAGE.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        saveLanguage(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Maps the stored code to a spinner position: a null code selects SELECT_LANGUAGE_CA, and a
     * code matching none of the three constants leaves the current selection unchanged.
     */
    private void paintLanguage(){
        String lastLanguage = FrontControllerConduint.getInstance().getConfigurationBO().getLanguage(this);
        LAST_LANGUAGE = lastLanguage;

        if (lastLanguage != null) {
            if (lastLanguage.contentEquals(Constants.LANGUAGE_CA)) {
                languageSpinner.setSelection(SELECT_LANGUAGE_CA);
            } else if(lastLanguage.contentEquals(Constants.LANGUAGE_ES)) {
                languageSpinner.setSelection(SELECT_LANGUAGE_ES);
            } else if (lastLanguage.contentEquals(Constants.LANGUAGE_EN)) {
                languageSpinner.setSelection(SELECT_LANGUAGE_EN);
            }
        } else {
            languageSpinner.setSelection(SELECT_LANGUAGE_CA);
        }

    }



    /**
     * Acts only when the code for the picked position differs from LAST_LANGUAGE. Example:
     * LAST_LANGUAGE equals Constants.LANGUAGE_ES and the user picks position 2;
     * getLanguageSelected(2) returns LANGUAGE_EN, so that code is stored, becomes the default
     * Locale, is applied to the application resources, and the screen finishes with the change
     * flag.
     */
    private void saveLanguage(int position) {
        Locale locale = null;
        if (!LAST_LANGUAGE.contentEquals(getLanguageSelected(position))) {
            if (position == SELECT_LANGUAGE_CA) {
                FrontControllerConduint.getInstance().getConfigurationBO().setLanguage(this, Constants.LANGUAGE_CA);
                locale = new Locale(Constants.LANGUAGE_CA);
            } else if(position == SELECT_LANGUAGE_ES) {
                FrontControllerConduint.getInstance().getConfigurationBO().setLanguage(this, Constants.LANGUAGE_ES);
                locale = new Locale(Constants.LANGUAGE_ES);
            } else if (position == SELECT_LANGUAGE_EN){
                FrontControllerConduint.getInstance().getConfigurationBO().setLanguage(this, Constants.LANGUAGE_EN);
                locale = new Locale(Constants.LANGUAGE_EN);
            }

            // Updates both the default Locale and the application context's resource
            // configuration, so resources loaded through the application context after this use
            // the new language.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;

            getApplicationContext().getResources().updateConfiguration(config, null);
            addLanguageToActivityResult(true);
        }
    }

    /**
     * Reuses the launching intent as result data, adds the flag, returns RESULT_OK and finishes,
     * so control goes back to the caller right after a language change.
     */
    private void addLanguageToActivityResult(boolean isLanguageChanged) {
        Intent intent = getIntent();
        intent.putExtra(PreferencesActivity.CHANGED_LANGUAGE_STATE,isLanguageChanged);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Inverse of the mapping in paintLanguage; any position other than 0, 1 or 2 falls back to
     * LANGUAGE_CA.
     */
    private String getLanguageSelected(int position){
        if (position == SELECT_LANGUAGE_CA) {
            return Constants.LANGUAGE_CA;
        } else if(position == SELECT_LANGUAGE_ES) {
            return Constants.LANGUAGE_ES;
        } else if (position == SELECT_LANGUAGE_EN){
            return Constants.LANGUAGE_EN;
        }
        return Constants.LANGUAGE_CA;
    }
}

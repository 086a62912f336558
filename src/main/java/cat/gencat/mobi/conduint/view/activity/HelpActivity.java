/*
 * Shows a six-page help walkthrough in a ViewPager with a circle page indicator. The adapter
 * inflates one layout per position and hands its views to HelpScreensUtils. The page-change
 * listener starts that page's animation when the page is selected and moves the indicator. The
 * skip button and the last page's finish button both go through clickFinish, which opens
 * MainActivity unless the screen was opened from settings.
 */
package cat.gencat.mobi.conduint.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.utils.HelpScreensUtils;

import com.viewpagerindicator.CirclePageIndicator;

public class HelpActivity extends GeneralActivity implements View.OnClickListener {

    /**
     * Boolean extra; when true, finishing just closes this screen and returns to the screen that
     * opened it.
     */
    public static final String PARAM_FROM_SETTINGS = "cat.gencat.mobi.conduint.view.activity.HelpActivity.PARAM_FROM_SETTINGS";

    private CirclePageIndicator pageIndicator;
    /**
     * Stays false when the intent has no extras, so a launch without extras ends in MainActivity.
     */
    private boolean isFromSettings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        ViewPager viewPager = (ViewPager) findViewById(R.id.activity_help_pager);
        MainAdapter adapter = new MainAdapter();
        viewPager.setAdapter(adapter);

        CustomOnPageChangeListener listener = new CustomOnPageChangeListener();
        viewPager.addOnPageChangeListener(listener);

        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        pageIndicator.setViewPager(viewPager);

        ImageButton buttonJump = (ImageButton) findViewById(R.id.activity_help_jump);
        buttonJump.setOnClickListener(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isFromSettings = extras.getBoolean(PARAM_FROM_SETTINGS);
        }
        // Stored each time this screen is created, including when it is opened from settings.
        FrontControllerConduint.getInstance().getConfigurationBO().setVersionCodeApp(this);

        animeElements();
    }

    /**
     * The indicator slides in only if its layout starts it as GONE; if it is already visible, no
     * animation runs.
     */
    private void animeElements() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        if (pageIndicator.getVisibility() == View.GONE) {
            pageIndicator.startAnimation(animation);
            pageIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.activity_help_jump) {
            clickFinish();
        }
    }

    /**
     * From settings, only finish is called, which returns to the previous screen; otherwise
     * MainActivity is started first.
     */
    private void clickFinish() {
        if (!isFromSettings) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public String getToolbarTitle() {
        return null;
    }

    private class CustomOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Each position moves the indicator to the same index. Positions 2 to 5 also start
            // their page's animation here, on selection rather than when the page is inflated,
            // since ViewPager creates neighbouring pages ahead of time.
            if (i == 0) {
                pageIndicator.setCurrentItem(0);
            } else if (i == 1) {
                pageIndicator.setCurrentItem(1);
            } else if (i == 2) {
                HelpScreensUtils.getInstance().exploteContactsIcon();
                pageIndicator.setCurrentItem(2);
            } else if (i == 3) {
                HelpScreensUtils.getInstance().fadeIcon();
                pageIndicator.setCurrentItem(3);
            } else if (i == 4) {
                // Page 4's elements are hidden before they are animated, so the animation replays
                // from the start each time the page is selected.
                HelpScreensUtils.getInstance().setGoneElementsPageDrivingsList();
                HelpScreensUtils.getInstance().animatePageDrivings(HelpActivity.this);
                pageIndicator.setCurrentItem(4);
            } else if (i == 5) {
                HelpScreensUtils.getInstance().fadeButton();
                pageIndicator.setCurrentItem(5);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }

    }

    /**
     * Builds the six pages and also listens for the finish button on the last page.
     */
    private class MainAdapter extends PagerAdapter implements View.OnClickListener {

        /**
         * Must match the positions handled in instantiateItem, which are 0 to 5.
         */
        private final static int NUMBER_ITEMS = 6;

        @Override
        public int getCount() {
            return NUMBER_ITEMS;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View v;
            if (position == 0) {
                // Pages are inflated without a parent and added to the container by hand further
                // down.
                v = getLayoutInflater().inflate(R.layout.fragment_help1, null);
                ImageView mobileImage = v.findViewById(R.id.help1_mobile);
                TextView globusText = v.findViewById(R.id.help1_globus_text);
                HelpScreensUtils.getInstance().setHelpScreen1(getApplicationContext(), mobileImage, globusText);
            } else if (position == 1) {
                v = getLayoutInflater().inflate(R.layout.fragment_help2, null);
                ImageView bluetoothIcon = v.findViewById(R.id.help2_bluetooth_icon);
                HelpScreensUtils.getInstance().applyZoomInImage(getApplicationContext(), bluetoothIcon);
                ImageButton checkIcon = v.findViewById(R.id.help2_check);
                HelpScreensUtils.getInstance().setClickBluetooth(HelpActivity.this, checkIcon);
            } else if (position == 2) {
                v = getLayoutInflater().inflate(R.layout.fragment_help3, null);
                ImageView contactsIcons = v.findViewById(R.id.help3_contacts_icons);

                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.vibrate);
                ImageView soundImage = v.findViewById(R.id.help3_sound_icon);
                soundImage.startAnimation(animation);

                HelpScreensUtils.getInstance().setHelpScreen3(contactsIcons);
            } else if (position == 3) {
                v = getLayoutInflater().inflate(R.layout.fragment_help4, null);
                ImageView driveDetectionIcon = v.findViewById(R.id.help4_drive_icon);
                HelpScreensUtils.getInstance().setHelpScreen4(driveDetectionIcon);

                ImageButton checkButton = v.findViewById(R.id.help4_check);
                HelpScreensUtils.getInstance().setClickDriveDetection(HelpActivity.this, checkButton);
            } else if (position == 4) {
                // Position 4 uses the fragment_help6 layout and position 5 uses fragment_help5, so
                // page order does not follow the layout names.
                v = getLayoutInflater().inflate(R.layout.fragment_help6, null);
                HelpScreensUtils.getInstance().setHelpScreen6(v);
            } else if (position == 5) {
                v = getLayoutInflater().inflate(R.layout.fragment_help5, null);
                Button button = (Button) v.findViewById(R.id.help5_button_finish);
                ImageView menuImage = v.findViewById(R.id.help5_menu);
                button.setOnClickListener(this);
                HelpScreensUtils.getInstance().setHelpScreen5(menuImage, button);
            } else {
                // Reached only for positions above 5, which a count of 6 never requests.
                v = getLayoutInflater().inflate(R.layout.fragment_help1, null);
            }

            // The view must be added here because inflate did not attach it; the same view is
            // returned as the key that isViewFromObject compares.
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            // The cast expects every page's root view to be a ScrollView; any other root would
            // throw ClassCastException when the page is removed.
            container.removeView((ScrollView) object);
        }

        @Override
        public void onClick(View view) {
            // The finish button on the last page ends the walkthrough the same way as the skip
            // button.
            if (view.getId() == R.id.help5_button_finish) {
                clickFinish();
            }
        }

    }
}

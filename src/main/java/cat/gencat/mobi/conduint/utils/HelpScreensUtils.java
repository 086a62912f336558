package cat.gencat.mobi.conduint.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.beans.PreferencesConduint;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.service.DriveDetectionService;

/**
 * Class to control the animations in the help pages of the application. It is a layer to communicate
 * with the layout, necessary to animate the User Interface.
 */
public class HelpScreensUtils {

    /**
     * The shared instance keeps the views passed to the setHelpScreen methods. Each call replaces
     * the references kept by the earlier one, and the other methods act on whatever was set last.
     */
    public static HelpScreensUtils helpScreensUtils;
    private Animation animation;
    private ImageView contactsImage;
    private ImageView driveIcon;
    private View viewPage5;
    private TextView textPage5;
    private View viewPage5_2;
    private ImageView imagePage5Drive1;
    private ImageView imagePage5Drive2;
    private ImageView imagePage5Drive3;
    private ImageView imagePage5Drive4;
    private ImageView imagePage5Drive5;
    private ImageView imagePage5Drive6;
    private ImageView imagePage5Drive7;
    private ImageView imageMenu5;
    private Button buttonFinish;
    private TextView textViewScreen1;

    /**
     * Duration of the grow-from-nothing burst used for the first help message and the contacts
     * icon.
     */
    private final int TIME_EXPLOTE = 600; // MS
    /**
     * Duration of the fade-ins for the finish button, the menu image and the globe text.
     */
    private final int TIME_APPEAR_BUTTON = 1500; // MS

    /**
     * Create and return the HelpScreensUtils implementation of the Singleton pattern.
     * <p>
     * HelpScreensUtils implementation in charge to animate the help pages of the application.
     *
     * @return Implementation of HelpScreensUtils
     */
    public static HelpScreensUtils getInstance() {
        if (helpScreensUtils == null)
            helpScreensUtils = new HelpScreensUtils();

        return helpScreensUtils;
    }

    /**
     * Launch the beginning of the animation of the first screen of help.
     */
    public void setHelpScreen1(Context context, ImageView globus, TextView textViewScreen1) {
        // Stored before posting because the delayed runnable reads this field, not the parameter.
        this.textViewScreen1 = textViewScreen1;

        // Show the message after a delay of one second.
        Handler handler = new Handler(Looper.getMainLooper());
        // Posted on the main looper, so the runnable touches the views on the UI thread whatever
        // thread calls this. Calling this again within the second replaces both fields, and the
        // pending runnable then acts on the newest ones.
        handler.postDelayed(getRunnableScreen1(), 1000);

        animation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.vibrate_mobile);

        globus.startAnimation(animation);
    }

    /**
     * Runnable where execute the code to animate the explode of the GUI message.
     *
     * @return Runnable implementation of the explode animation.
     */
    private Runnable getRunnableScreen1() {
        return new Runnable() {
            @Override
            public void run() {
                // Stop the vibrate emision animation.
                animation.cancel();

                // Scales from 0 to full size around the view's centre. The overshoot interpolator
                // goes briefly past full size before settling, which gives the burst effect.
                Animation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(TIME_EXPLOTE);
                scale.setInterpolator(new OvershootInterpolator());

                // Show the message.
                textViewScreen1.setVisibility(View.VISIBLE);
                // The view is made visible first so the scaling is drawn.
                textViewScreen1.startAnimation(scale);
            }
        };
    }

    /**
     * Keep the reference to the icon of the contacts.
     *
     * @param contactsIconImage ImageView contacts icon.
     */
    public void setHelpScreen3(ImageView contactsIconImage) {
        this.contactsImage = contactsIconImage;
    }

    /**
     * Perform the explosion animation to show the contacts icon.
     */
    public void exploteContactsIcon() {
        // Does nothing until setHelpScreen3 has supplied the icon.
        if (contactsImage != null) {
            Animation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setDuration(TIME_EXPLOTE);
            scale.setInterpolator(new OvershootInterpolator());

            // Show the icon.
            contactsImage.setVisibility(View.VISIBLE);
            contactsImage.startAnimation(scale);
        }
    }

    /**
     * Keep the reference to the icon of the driver.
     *
     * @param driveIcon ImageView driver icon
     */
    public void setHelpScreen4(ImageView driveIcon) {
        this.driveIcon = driveIcon;
    }

    /**
     * Start the background transition of the driver icon.
     */
    public void fadeIcon() {
        if (driveIcon != null) {
            // The icon's background must be a TransitionDrawable, or this cast throws
            // ClassCastException. startTransition crossfades from its first layer to its second
            // over 1300 ms.
            TransitionDrawable transitionDrawable = (TransitionDrawable) driveIcon.getBackground();
            transitionDrawable.startTransition(1300);
        }
    }

    /**
     * Keep the references to the menu image and to the finish button.
     *
     * @param imageMenu5 ImageView of the menu.
     * @param buttonNext Button to finish the help screens.
     */
    public void setHelpScreen5(ImageView imageMenu5, Button buttonNext) {
        this.imageMenu5 = imageMenu5;
        buttonFinish = buttonNext;
    }

    /**
     * Keep references to the different images used for the driving help page.
     *
     * @param view View layer where are present the images.
     */
    public void setHelpScreen6(View view) {
        imagePage5Drive1 = view.findViewById(R.id.help6_image_fons_left);
        imagePage5Drive2 = view.findViewById(R.id.help6_image_fons_left2);
        imagePage5Drive3 = view.findViewById(R.id.help6_image_fons_left3);
        imagePage5Drive4 = view.findViewById(R.id.help6_image_fons_right);
        imagePage5Drive5 = view.findViewById(R.id.help6_image_fons_right2);
        imagePage5Drive6 = view.findViewById(R.id.help6_image_fons_right3);
        imagePage5Drive7 = view.findViewById(R.id.help6_image_center);

        viewPage5 = view.findViewById(R.id.help6_view);
        viewPage5_2 = view.findViewById(R.id.help6_view2);
        textPage5 = view.findViewById(R.id.help6_globus_text);
    }

    /**
     * Launch the fade in animation to show the end button.
     */
    public void fadeButton() {
        // Does nothing until setHelpScreen5 has supplied both views.
        if (buttonFinish != null && imageMenu5 != null) {
            // Hidden first so the button comes back through the fade instead of appearing at full
            // opacity.
            buttonFinish.setVisibility(View.GONE);

            // Definition of the slow fade in animation for the end button.
            Animation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setDuration(TIME_APPEAR_BUTTON);

            // AnimationSet(false) keeps each child's own interpolator. One set is shared by the
            // button and the menu image, so both fade from alpha 0 to 1 over 1500 ms together.
            // setAnimation starts it the next time the views are drawn.
            AnimationSet animation = new AnimationSet(false);
            animation.addAnimation(fadeIn);
            buttonFinish.setAnimation(animation);
            buttonFinish.setVisibility(View.VISIBLE);

            imageMenu5.setAnimation(animation);
            imageMenu5.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Start the animation to zoom in and out of the image received.
     *
     * @param context     Context application invoker.
     * @param imageExpand ImageView to perform the animation.
     */
    public void applyZoomInImage(final Context context, final ImageView imageExpand) {
        // Each call builds its own zoomin and zoomout pair, linked by the listeners below.
        imageExpand.setVisibility(View.VISIBLE);

        final Animation zoomin = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        final Animation zoomout = AnimationUtils.loadAnimation(context, R.anim.zoomout);

        //apply the animation
        imageExpand.setAnimation(zoomin);
        imageExpand.setAnimation(zoomout);

        // Begins with zoomout. The two listeners then start each other's animation when one ends,
        // so the image pulses back and forth; nothing here ends the loop.
        imageExpand.startAnimation(zoomout);
        zoomin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                imageExpand.startAnimation(zoomout);
            }
        });

        zoomout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                imageExpand.startAnimation(zoomin);
            }
        });
    }

    /**
     * Check the initial state of the bluetooth and define the listener which the user click occurs.
     * <p/>
     * Save user preferences in terminal.
     *
     * @param context           Context application invoker.
     * @param selectorBluetooth ImageButton object which the user interacts to enable or disable
     *                          the Bluetooth connectivity for use with the audio peripherals
     *                          installed in its vehicle.
     */
    public void setClickBluetooth(final Context context, final ImageButton selectorBluetooth) {
        PreferencesConduint preferencesConduint = FrontControllerConduint.getInstance()
                .getConfigurationBO().getPreferences(context);

        // The initial image follows the stored preference.
        if (preferencesConduint.isBluetooth()) selectorBluetooth.setImageResource(R.drawable.selector_on);
        else selectorBluetooth.setImageResource(R.drawable.selector_off);

        selectorBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are read again on each click instead of reusing the object read
                // above, so the toggle starts from the stored value even if it changed after the
                // listener was set.
                PreferencesConduint preferences = FrontControllerConduint.getInstance()
                        .getConfigurationBO().getPreferences(context);

                boolean bluetoothCurrentState = preferences.isBluetooth();

                if (bluetoothCurrentState) selectorBluetooth.setImageResource(R.drawable.selector_off);
                else selectorBluetooth.setImageResource(R.drawable.selector_on);

                // Stores the negation of the value just read, so each click flips the setting
                // once.
                preferences.setBluetooth(!bluetoothCurrentState);
                FrontControllerConduint.getInstance().getConfigurationBO()
                        .setPreferences(context, preferences);
            }
        });
    }

    /**
     * Check the initial state of the drive detection and define the click listener,
     * so the user to be able to change the state.
     * <p/>
     * We save the information in the preferences.
     *
     * @param context                 Context application invoker.
     * @param selectorDriveDetection ImageButton object which the user interacts to change the
     *                               state of the drive mode detection in the app preferences.
     */
    public void setClickDriveDetection(final Context context, final ImageButton selectorDriveDetection) {
        PreferencesConduint preferencesConduint = FrontControllerConduint.getInstance()
                .getConfigurationBO().getPreferences(context);

        if (preferencesConduint.isDriveDetection())
            selectorDriveDetection.setImageResource(R.drawable.selector_on);
        else selectorDriveDetection.setImageResource(R.drawable.selector_off);

        selectorDriveDetection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesConduint preferences = FrontControllerConduint.getInstance()
                        .getConfigurationBO().getPreferences(context);

                boolean driveDetectionCurrentState = preferences.isDriveDetection();

                if (driveDetectionCurrentState)
                    selectorDriveDetection.setImageResource(R.drawable.selector_off);
                else selectorDriveDetection.setImageResource(R.drawable.selector_on);

                preferences.setDriveDetection(!driveDetectionCurrentState);
                FrontControllerConduint.getInstance().getConfigurationBO()
                        .setPreferences(context, preferences);

                // The service is started or stopped only after the new value is saved, and follows
                // that saved value.
                Intent driveDetectionService = new Intent(context, DriveDetectionService.class);
                if (preferences.isDriveDetection()) context.startService(driveDetectionService);
                else context.stopService(driveDetectionService);
            }
        });
    }

    /**
     * Hide some of the animated objects of the driving help page and the text of the globe.
     */
    public void setGoneElementsPageDrivingsList() {
        // imagePage5Drive1 stays visible because animatePageDrivings animates it first without
        // making it visible. setHelpScreen6 must have run first, or these fields are null.
        imagePage5Drive2.setVisibility(View.GONE);
        imagePage5Drive3.setVisibility(View.GONE);
        imagePage5Drive4.setVisibility(View.GONE);
        imagePage5Drive5.setVisibility(View.GONE);
        imagePage5Drive6.setVisibility(View.GONE);
        imagePage5Drive7.setVisibility(View.GONE);
        textPage5.setVisibility(View.GONE);
    }

    /**
     * Launch animation text globe and views animation to allow driving detection.
     */
    public void animatePageDrivings(final Context context) {
        // The two background views animate independently of the chain below.
        Animation animCar1To2 = AnimationUtils.loadAnimation(context, R.anim.infinite_right_to_left);
        viewPage5.setAnimation(animCar1To2);
        viewPage5.startAnimation(animCar1To2);

        Animation animCar1To2_2 = AnimationUtils.loadAnimation(context, R.anim.infinite_right_to_left_2);
        viewPage5_2.setAnimation(animCar1To2_2);
        viewPage5_2.startAnimation(animCar1To2_2);

        // The same resource is loaded once per hop because each hop needs its own listener. One
        // shared instance would keep only the listener set last.
        final Animation animCar2To3 = AnimationUtils.loadAnimation(context, R.anim.left_to_right_fast);
        final Animation animCarBack3To4 = AnimationUtils.loadAnimation(context, R.anim.right_to_left);

        final Animation animCar4To5 = AnimationUtils.loadAnimation(context, R.anim.left_to_right_fast);
        final Animation animCarBack5To6 = AnimationUtils.loadAnimation(context, R.anim.right_to_left);

        final Animation animCar6To7 = AnimationUtils.loadAnimation(context, R.anim.left_to_right_fast);
        final Animation animCarBack7To8 = AnimationUtils.loadAnimation(context, R.anim.right_to_left);
        final Animation turn = AnimationUtils.loadAnimation(context, R.anim.turn_view);

        // Chain order: Drive1, Drive4, Drive2, Drive5, Drive3, Drive6, then Drive7 turning, then
        // the globe text. Each step starts only from the previous one's onAnimationEnd, and each
        // view is made visible just before its animation.
        imagePage5Drive1.setAnimation(animCar2To3);
        imagePage5Drive1.startAnimation(animCar2To3);
        // Listeners are attached after startAnimation. The animation only advances when the view
        // is drawn on this same UI thread, which happens after this method returns.
        animCar2To3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Drawable carOff = ContextCompat.getDrawable(context, R.drawable.ayuda_coche).mutate();
                // Alpha runs from 0 to 255; 80 leaves the car that has crossed at about 31%
                // opacity.
                carOff.setAlpha(80);
                imagePage5Drive1.setImageDrawable(carOff);

                imagePage5Drive4.setVisibility(View.VISIBLE);
                imagePage5Drive4.setAnimation(animCarBack3To4);
                imagePage5Drive4.startAnimation(animCarBack3To4);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animCarBack3To4.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Drawable carOff = ContextCompat.getDrawable(context, R.drawable.ayuda_coche).mutate();
                carOff.setAlpha(80);
                imagePage5Drive4.setImageDrawable(carOff);

                imagePage5Drive2.setVisibility(View.VISIBLE);
                imagePage5Drive2.setAnimation(animCar4To5);
                imagePage5Drive2.startAnimation(animCar4To5);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animCar4To5.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Drawable motoOff = ContextCompat.getDrawable(context, R.drawable.ayuda_moto).mutate();
                // Alpha 200 is about 78% opacity, so the motorbikes are dimmed less than the first
                // two cars.
                motoOff.setAlpha(200);
                imagePage5Drive2.setImageDrawable(motoOff);

                imagePage5Drive5.setVisibility(View.VISIBLE);
                imagePage5Drive5.setAnimation(animCarBack5To6);
                imagePage5Drive5.startAnimation(animCarBack5To6);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animCarBack5To6.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Drawable motoOff = ContextCompat.getDrawable(context, R.drawable.ayuda_moto).mutate();
                motoOff.setAlpha(200);
                imagePage5Drive5.setImageDrawable(motoOff);


                imagePage5Drive3.setVisibility(View.VISIBLE);
                imagePage5Drive3.setAnimation(animCar6To7);
                imagePage5Drive3.startAnimation(animCar6To7);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        animCar6To7.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Drawable carOff = ContextCompat.getDrawable(context, R.drawable.ayuda_coche).mutate();
                // Alpha 255 is fully opaque, so the last car pair is not dimmed.
                carOff.setAlpha(255);
                imagePage5Drive3.setImageDrawable(carOff);

                imagePage5Drive6.setVisibility(View.VISIBLE);
                imagePage5Drive6.setAnimation(animCarBack7To8);
                imagePage5Drive6.startAnimation(animCarBack7To8);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animCarBack7To8.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Drawable carOff = ContextCompat.getDrawable(context, R.drawable.ayuda_coche).mutate();
                carOff.setAlpha(255);
                imagePage5Drive6.setImageDrawable(carOff);

                // Drive7 is given the motorbike image before its turn animation starts.
                Drawable images = ContextCompat.getDrawable(context, R.drawable.ayuda_moto).mutate();
                images.setAlpha(255);
                imagePage5Drive7.setImageDrawable(images);

                imagePage5Drive7.setVisibility(View.VISIBLE);
                imagePage5Drive7.startAnimation(turn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        turn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden and then shown again with a fade attached, so the globe text fades in
                // from alpha 0 to 1 over 1500 ms instead of appearing at once.
                textPage5.setVisibility(View.GONE);

                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(TIME_APPEAR_BUTTON);

                AnimationSet animation2 = new AnimationSet(false);
                animation2.addAnimation(fadeIn);
                textPage5.setAnimation(animation2);

                textPage5.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}

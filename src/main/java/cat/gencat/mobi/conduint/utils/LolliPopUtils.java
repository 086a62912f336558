/*
 * Changes the activity's status bar colour for three screen modes and runs circular reveal
 * animations that show or hide a view. Each colour method applies only on Lollipop and later, and
 * asks the window to draw the system bar background before setting the colour. The reveal methods
 * centre the circle near the view's right and top positions and use its larger side as the full
 * radius. Showing grows the circle from nothing until it covers the view; hiding shrinks it back
 * and then removes the view from layout.
 */
package cat.gencat.mobi.conduint.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import cat.gencat.mobi.conduint.R;

public class LolliPopUtils {

    public static LolliPopUtils lolliPopUtils;

    public static LolliPopUtils getInstance() {
        if (lolliPopUtils == null) lolliPopUtils = new LolliPopUtils();
        return lolliPopUtils;
    }

    @SuppressLint("NewApi")
    public void setColorEditReportMode(Activity activity) {
        // Lolipop version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Without this flag the window does not draw the status bar background, so
            // setStatusBarColor has no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.grey_action_bar_selected));
        }
    }

    @SuppressLint("NewApi")
    public void setColorAppMode(Activity activity) {
        // Lolipop version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.app_color_bar));
        }
    }

    @SuppressLint("NewApi")
    public void setColorSearchMode(Activity activity) {
        // Lolipop version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.app_color_bar_thin));
        }
    }

    /**
     * The view gets color and becomes visible before the animation starts. If colorBackPress is
     * non-zero, it replaces color once the animation begins. Both are colour resource IDs resolved
     * through context. duration is unboxed, so it must not be null.
     */
    @TargetApi(21)
    public void animateRevealShowRight(Context context, final View viewRoot, Long duration,
                                      final int color, final int colorBackPress) {
        // get the center for the circular reveal
        final int x = viewRoot.getRight() - 50;
        // The centre sits 50 pixels in from the right and top positions reported by the view.
        final int y = viewRoot.getTop() - 50;

        // get the final radius for the circular reveal
        int finalRadius = Math.max(viewRoot.getWidth(), viewRoot.getHeight());

        // To change the color when the animation starts
        // Grows from radius 0 to the larger side of the view, so the circle covers it at the end.
        Animator anim = ViewAnimationUtils.createCircularReveal(viewRoot, x, y, 0, finalRadius);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (colorBackPress != 0)
                    viewRoot.setBackgroundColor(ContextCompat.getColor(context, colorBackPress));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        viewRoot.setBackgroundColor(ContextCompat.getColor(context, color));
        viewRoot.setVisibility(View.VISIBLE);
        anim.setDuration(duration);
        anim.start();
    }

    @TargetApi(21)
    public void animateRevealHide(final View viewRoot, Long duration) {
        // get the center for the circular reveal
        final int x = viewRoot.getRight() - 50;
        final int y = viewRoot.getTop() - 50;

        int finalRadius = Math.max(viewRoot.getWidth(), viewRoot.getHeight());
        Animator anim = ViewAnimationUtils.createCircularReveal(viewRoot, x, y, finalRadius, 0);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // GONE is set only after the circle has fully shrunk, so the view stays visible
                // while the animation runs and gives up its layout space afterwards.
                viewRoot.setVisibility(View.GONE);
            }
        });
        anim.setDuration(duration);
        anim.start();
    }
}

/*
 * Fades a RelativeLayout from fully opaque to transparent over 200 ms, speeding up as it goes,
 * then hides it with GONE when the animation ends. getInstance lazily creates one shared instance
 * and uses no locking.
 */
package cat.gencat.mobi.conduint.utils;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;

public class AnimateUtils {
    public static AnimateUtils animateUtils = null;

    public static AnimateUtils getInstance() {
        if (animateUtils == null) {
            animateUtils = new AnimateUtils();
        }

        return animateUtils;
    }

    /**
     * The listener is attached after startAnimation, which still works because the end callback
     * comes on a later frame. Without the GONE step the layout would come back at full opacity,
     * since fillAfter is not set and the animation does not keep its final state.
     */
    public void FadeOut(final RelativeLayout rlContent) {
        final Animation animation = new AlphaAnimation(1f, 0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(200);

        final AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(animation);
        rlContent.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlContent.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
    }
}

/*
 * Builds alpha, translate and scale view animations and starts each at once on the given view. All
 * three go through one shared helper that applies the duration, the fill-after flag and the
 * listener before starting.
 */
package anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * View animations of the shelf screens.
 */
public class AnimUtil {

    public static void fadeView(View view, float fromAlpha, float toAlpha, long duration, boolean fillAfter,
                                Animation.AnimationListener listener) {
        start(view, new AlphaAnimation(fromAlpha, toAlpha), duration, fillAfter, listener);
    }

    /** Moves the view; the arguments are those of TranslateAnimation. */
    public static void scaleView(View view, int fromXType, float fromX, int toXType, float toX, int fromYType,
                                 float fromY, int toYType, float toY, long duration,
                                 Animation.AnimationListener listener) {
        // scaleView always passes false for fillAfter, so the view is drawn back at its laid-out
        // place when the move ends.
        start(view, new TranslateAnimation(fromXType, fromX, toXType, toX, fromYType, fromY, toYType, toY),
                duration, false, listener);
    }

    public static void startScaleAnim(View view, float fromX, float toX, float fromY, float toY, long duration,
                                      boolean fillAfter, Animation.AnimationListener listener) {
        // This ScaleAnimation constructor takes no pivot, so the view scales about its top-left
        // corner.
        start(view, new ScaleAnimation(fromX, toX, fromY, toY), duration, fillAfter, listener);
    }

    private static void start(View view, Animation animation, long duration, boolean fillAfter,
                              Animation.AnimationListener listener) {
        animation.setDuration(duration);
        // With fillAfter true the end state, say alpha 0, stays drawn after the animation ends,
        // though the view's own properties are left unchanged.
        animation.setFillAfter(fillAfter);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}

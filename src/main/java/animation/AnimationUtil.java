package animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

    /** Moves view vertically from fromY to toY, where it then stays (its translation is set to toY). */
    public static Animation getTranslateYFillAfter(View view, float fromY, float toY, int duration, Boolean fillAfter,
            Animation.AnimationListener listener) {
        view.setTranslationY(toY);
        TranslateAnimation anim = new TranslateAnimation(0, 0, fromY - toY, 0);
        anim.setDuration(duration);
        anim.setFillAfter(fillAfter);
        anim.setAnimationListener(listener);
        view.startAnimation(anim);
        return anim;
    }
}

package animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

    /** Moves view vertically from fromY to toY, staying where it ends when fillAfter is set. */
    public static Animation getTranslateYFillAfter(View view, float fromY, float toY, int duration, Boolean fillAfter,
            Animation.AnimationListener listener) {
        TranslateAnimation anim = new TranslateAnimation(0, 0, fromY, toY);
        anim.setDuration(duration);
        anim.setFillAfter(fillAfter);
        anim.setAnimationListener(listener);
        view.startAnimation(anim);
        return anim;
    }
}

/*
 * A ValueAnimator whose pause, resume and isPaused work at every API level. From KitKat on it
 * defers to the built-in methods; before that it emulates pausing by recording the play time and
 * cancelling, then later restarting from that time. The pausedManually flag and the pausedPlayTime
 * field carry the state between pause and resume.
 */
package ui.support;

import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.os.Build;

public class PausableAnimator extends ValueAnimator {
    private boolean pausedManually = false;
    private long pausedPlayTime = 0;
    private long startTime = 0;

    public PausableAnimator() {
    }

    public static PausableAnimator createIntAnimator(int... values) {
        PausableAnimator animator = new PausableAnimator();
        animator.setIntValues(values);
        return animator;
    }

    public static PausableAnimator createFloatAnimator(float... values) {
        PausableAnimator animator = new PausableAnimator();
        animator.setFloatValues(values);
        return animator;
    }

    public static PausableAnimator createValuesAnimator(PropertyValuesHolder... values) {
        PausableAnimator animator = new PausableAnimator();
        animator.setValues(values);
        return animator;
    }

    public static PausableAnimator createObjectAnimator(TypeEvaluator evaluator, Object... values) {
        PausableAnimator animator = new PausableAnimator();
        animator.setObjectValues(values);
        animator.setEvaluator(evaluator);
        return animator;
    }

    @Override
    public void start () {
        super.start();
    }
    @Override
    public void pause () {
        // The guard keeps a second pause from recording the play time again once the animator has
        // been cancelled.
        if (!isPaused()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                super.pause();
                pausedManually = true;
            } else {
                // before KitKat there is no native pause: remember the play time and cancel
                pausedManually = true;
                pausedPlayTime = getCurrentPlayTime();
                cancel();
            }
        }
    }
    @Override
    public void resume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            super.resume();
            pausedManually = false;
        } else if (pausedManually) {
            // The start delay is cleared so the restart is not held back, and setCurrentPlayTime
            // runs after start so the animation jumps back to where it stopped.
            setStartDelay(0);
            start();
            setCurrentPlayTime(pausedPlayTime);
        }
        // A resume without a prior pause only clears the flag.
        pausedManually = false;
    }
    @Override
    public boolean isPaused () {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return super.isPaused();
        } else {
            return pausedManually;
        }
    }
}

/*
 * Paints two translucent sine waves that fill the bottom of its bounds, shifted by a phase that a
 * repeating animator moves through one full cycle every 3 seconds. startWave creates the animator
 * once and starts it. setVisible cancels the animator or restarts it. Each animator update stores
 * the phase and asks for a redraw.
 */
package com.torbedor.iReader.ui.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * 底部两层流动水波的背景
 */
public class WaveDrawable extends Drawable {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath = new Path();
    private float mPhase;
    private ValueAnimator mAnimator;

    public WaveDrawable(int color) {
        mPaint.setColor(color);
    }

    public void startWave() {
        if (mAnimator == null) {
            // One cycle runs from 0 to 2π, repeated without end at a linear rate, so the waves
            // move at a steady speed with no jump when the cycle repeats.
            mAnimator = ValueAnimator.ofFloat(0, (float) (2 * Math.PI));
            mAnimator.setDuration(3000);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // With no callback, invalidateSelf reaches nothing that would redraw, so the
                    // animator cancels itself.
                    if (getCallback() == null) {
                        animation.cancel();
                        return;
                    }
                    mPhase = (Float) animation.getAnimatedValue();
                    invalidateSelf();
                }
            });
        }
        // isStarted guards the start, so a second call to startWave while the animator is running
        // does not restart it and reset the phase.
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The amplitude is a twentieth of the height. Layer 0's baseline sits 2 amplitudes above
        // the bottom and layer 1's sits 3. For example, a height of 200 gives an amplitude of 10
        // and baselines 20 and 30 px up.
        float amplitude = bounds.height() / 20f;
        int alpha = mPaint.getAlpha();
        for (int layer = 0; layer < 2; layer++) {
            mPath.reset();
            float base = bounds.bottom - amplitude * (layer + 2);
            mPath.moveTo(bounds.left, bounds.bottom);
            // Samples every 8 px, and one sine period spans the width. Math.max(1, ...) avoids
            // dividing by zero on empty bounds, and layer 1 is offset by a quarter period. The
            // path starts and ends at the bottom corners, so closing it fills the area under the
            // wave.
            for (int x = bounds.left; x <= bounds.right; x += 8) {
                double angle = 2 * Math.PI * (x - bounds.left) / Math.max(1, bounds.width()) + mPhase + layer * Math.PI / 2;
                mPath.lineTo(x, (float) (base + amplitude * Math.sin(angle)));
            }
            mPath.lineTo(bounds.right, bounds.bottom);
            mPath.close();
            // Layer 0 gets half the paint's alpha and layer 1 a third; for example, 255 gives 127
            // and 85. The alpha is restored after each layer so that the value from setAlpha stays
            // the base.
            mPaint.setAlpha(alpha / (layer + 2));
            canvas.drawPath(mPath, mPaint);
            mPaint.setAlpha(alpha);
        }
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        // This only acts once startWave has created the animator. Hiding cancels it, and showing
        // starts it again if it is not already running.
        if (mAnimator != null) {
            if (visible) {
                if (!mAnimator.isStarted()) {
                    mAnimator.start();
                }
            } else {
                mAnimator.cancel();
            }
        }
        return changed;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

/*
 * Draws a ring in the outcome colour and, while a check runs, a rotating sweep disc inside it.
 * startRotate builds the animator once, resets the colour to normal and restarts it, and each
 * frame stores the angle and redraws. stopRotate cancels the animator and sets the outcome colour.
 * Since the disc is drawn only while the animator runs, only the ring remains after that. release
 * drops the animator, so a later startRotate builds a new one.
 */
package com.torbedor.iReader.ui.view.networkDiagnose;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The diagnosis radar: a sweep turns while checking; when stopped the ring shows the outcome,
 * green for normal and red for abnormal.
 */
public class ShaderRotateView extends View {

    private static final int COLOR_NORMAL = 0xFF2EAB65;
    private static final int COLOR_ABNORMAL = 0xFFE8554D;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mAngle;
    private int mColor = COLOR_NORMAL;

    public ShaderRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRotate() {
        mColor = COLOR_NORMAL;
        if (mAnimator == null) {
            // One full turn every 1.5 s at constant speed, repeating until cancelled.
            mAnimator = ValueAnimator.ofFloat(0, 360);
            mAnimator.setDuration(1500);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mAngle = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        mAnimator.start();
    }

    public void stopRotate(boolean normal) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mColor = normal ? COLOR_NORMAL : COLOR_ABNORMAL;
        invalidate();
    }

    public void release() {
        if (mAnimator != null) {
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Keeps the 4 px-wide ring inside the smaller half-size of the view.
        float radius = Math.min(cx, cy) - 4;
        mPaint.setStyle(Paint.Style.FILL);
        if (mAnimator != null && mAnimator.isRunning()) {
            // The gradient runs from transparent to the colour around the centre. Rotating the
            // canvas by mAngle turns that fade into a sweeping beam.
            mPaint.setShader(new SweepGradient(cx, cy, Color.TRANSPARENT, mColor));
            canvas.save();
            canvas.rotate(mAngle, cx, cy);
            canvas.drawCircle(cx, cy, radius, mPaint);
            canvas.restore();
            // Cleared so the ring below is stroked in the plain colour.
            mPaint.setShader(null);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(mColor);
        canvas.drawCircle(cx, cy, radius, mPaint);
    }
}

/*
 * Draws five stars in a row and colors amber each star whose index is below the score scaled to
 * five. setScore stores the score and asks for a redraw. Each star's size is the smaller of the
 * view's height and a fifth of its width.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 评分星级
 */
public class StarView extends View {

    private static final int STAR_COUNT = 5;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mStar = new Path();
    private float mMaxScore = STAR_COUNT;
    private float mScore;

    public StarView(Context context) {
        this(context, null);
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScore(float maxScore, float score) {
        // A zero or negative maximum falls back to 5, so the division in onDraw never divides by
        // zero.
        mMaxScore = maxScore <= 0 ? STAR_COUNT : maxScore;
        mScore = score;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getHeight(), getWidth() / (float) STAR_COUNT);
        // Scales the score to a five-star range. A score of 7 out of 10 gives 3.5, so stars 0 to 3
        // are filled (3 < 3.5) and star 4 is gray. A partly reached star is filled whole or not at
        // all.
        float filled = mScore * STAR_COUNT / mMaxScore;
        for (int i = 0; i < STAR_COUNT; i++) {
            mStar.reset();
            float cx = size * i + size / 2, cy = size / 2, r = size / 2;
            // Ten points, 36 degrees apart, alternate between the outer radius and 0.4 of it,
            // starting straight up at -90 degrees.
            for (int p = 0; p < 10; p++) {
                double angle = Math.PI / 5 * p - Math.PI / 2;
                float rr = p % 2 == 0 ? r : r * 0.4f;
                float x = cx + (float) (rr * Math.cos(angle)), y = cy + (float) (rr * Math.sin(angle));
                if (p == 0) {
                    mStar.moveTo(x, y);
                } else {
                    mStar.lineTo(x, y);
                }
            }
            mStar.close();
            mPaint.setColor(i < filled ? 0xFFFFB400 : Color.LTGRAY);
            canvas.drawPath(mStar, mPaint);
        }
    }
}

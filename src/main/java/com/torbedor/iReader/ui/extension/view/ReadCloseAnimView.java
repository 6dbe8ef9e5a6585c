/*
 * Draws a gray stroked arc, 2 dp wide, that starts at the top and sweeps clockwise by the rate
 * times 360 degrees.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.tools.Util;

/**
 * Ring that closes as the page is pulled back: rate 0 draws nothing, 1 the whole ring.
 */
public class ReadCloseAnimView extends View {
    private float mRate;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();

    public ReadCloseAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Util.dipToPixel2(2));
        mPaint.setColor(Color.GRAY);
    }

    public void setRate(float rate) {
        // Clamping examples: -0.2 becomes 0 and 1.5 becomes 1; a rate of 0.25 gives a 90 degree
        // arc.
        mRate = Math.max(0, Math.min(1, rate));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by a full stroke width keeps the outer half of the stroke inside the view's
        // bounds.
        float inset = mPaint.getStrokeWidth();
        mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mRect, -90, 360 * mRate, false, mPaint);
    }
}

/*
 * Custom-drawn bubble background for a tag. The triangle height is reserved as a strip at the top
 * or bottom of the view and the rounded body fills the rest. setTriangle chooses the side and
 * horizontal position, and onDraw paints both shapes with one paint at the view's current size.
 */
package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.LinearLayout;

/** A rounded bubble with a small triangle pointing at the tagged text, above or below it. */
public class TaggingLayout extends LinearLayout {

    /**
     * One translucent dark fill shared by the body and the triangle so they read as one shape.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTriangleWidth, mTriangleHeight;
    private int mTriangleLeft;
    private boolean mTriangleBelow = true;

    public TaggingLayout(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // 16 by 8 dp; at density 2 the triangle is 32 px wide and 16 px tall.
        mTriangleWidth = (int) (16 * density);
        mTriangleHeight = (int) (8 * density);
        mPaint.setColor(0xEE333333);
        // A LinearLayout skips onDraw by default, so without this the bubble would not be painted.
        setWillNotDraw(false);
    }

    public int getTriangleWidth() {
        return mTriangleWidth;
    }

    public int getTriangleHeight() {
        return mTriangleHeight;
    }

    /** left is the triangle's distance from the bubble's left edge; below puts it under the bubble. */
    public void setTriangle(int left, boolean below) {
        mTriangleLeft = left;
        mTriangleBelow = below;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: height 100, triangle 16 below: the body spans 0 to 84 and the triangle runs
        // from its base at 84 to its tip at 100.
        float top = mTriangleBelow ? 0 : mTriangleHeight;
        float bottom = getHeight() - (mTriangleBelow ? mTriangleHeight : 0);
        // The corner radius equals the triangle height.
        canvas.drawRoundRect(new RectF(0, top, getWidth(), bottom), mTriangleHeight, mTriangleHeight, mPaint);
        Path p = new Path();
        float tip = mTriangleBelow ? getHeight() : 0, base = mTriangleBelow ? bottom : top;
        p.moveTo(mTriangleLeft, base);
        p.lineTo(mTriangleLeft + mTriangleWidth / 2f, tip);
        p.lineTo(mTriangleLeft + mTriangleWidth, base);
        p.close();
        canvas.drawPath(p, mPaint);
    }
}

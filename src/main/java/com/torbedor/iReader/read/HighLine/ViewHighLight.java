package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;

import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Core.Class.TwoPointF;

/** Draws the two handles of a text selection over the page, at the points the engine reports. */
public class ViewHighLight extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private TwoPointF mPoints;

    public ViewHighLight(Context context, Handler handler, HighLighter highLighter, LayoutCore core, boolean horizontal,
                         int width, int height) {
        super(context);
        mRadius = 6 * context.getResources().getDisplayMetrics().density;
        mPaint.setColor(0xFF3A8EF6);
    }

    /** The handles of a selection; kind is the engine's selection mode. */
    public void setPoints(TwoPointF points, int kind) {
        mPoints = points;
        invalidate();
    }

    public boolean isShowing() {
        return mPoints != null && getParent() != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPoints == null) return;
        canvas.drawCircle(mPoints.mPoint1.x, mPoints.mPoint1.y, mRadius, mPaint);
        canvas.drawCircle(mPoints.mPoint2.x, mPoints.mPoint2.y, mRadius, mPaint);
    }
}

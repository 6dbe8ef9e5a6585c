/*
 * A TextView that, after its normal drawing, strokes a dashed line under each laid-out line of
 * text, in the current text colour.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 每行文字下带虚线的TextView
 */
public class DashTextView extends TextView {

    private Paint mDashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DashTextView(Context context) {
        this(context, null);
    }

    public DashTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDashPaint.setStyle(Paint.Style.STROKE);
        // Dashes are 6 px long with 4 px gaps, starting at phase 0.
        mDashPaint.setPathEffect(new DashPathEffect(new float[]{6, 4}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // There is no layout before the first measure, so nothing is underlined yet.
        if (getLayout() == null) {
            return;
        }
        // Re-read on every draw so the dashes follow text colour changes and state colours.
        mDashPaint.setColor(getCurrentTextColor());
        for (int i = 0; i < getLineCount(); i++) {
            // Line bottoms are relative to the layout, so top padding shifts them into view
            // coordinates. Subtracting 1 keeps the stroke inside the line's box.
            float y = getPaddingTop() + getLayout().getLineBottom(i) - 1;
            canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, mDashPaint);
        }
    }
}

package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * An option of the shelf's sort menu. Its tag is its sort mode; the option of the current mode
 * shows a dot before its text.
 */
public class BSCircleTagTextView extends TextView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRadius;

    public BSCircleTagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = Util.dipToPixel2(context, 3);
    }

    public void setSortMode(int mode) {
        setSelected(getTag() instanceof Integer && (Integer) getTag() == mode);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            mPaint.setColor(getCurrentTextColor());
            canvas.drawCircle(getPaddingLeft() / 2f, getHeight() / 2f, mRadius, mPaint);
        }
    }
}

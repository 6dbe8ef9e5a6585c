/*
 * Draws a filled circle over the normal image content, centered in the view, in the color given to
 * setDotColor.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A filled dot in the middle of the view.
 */
public class DotImageView extends ImageView {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is a quarter of the shorter side, so the dot spans half of it. A 40x60 view
        // gets a 10px radius.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 4f, mPaint);
    }
}

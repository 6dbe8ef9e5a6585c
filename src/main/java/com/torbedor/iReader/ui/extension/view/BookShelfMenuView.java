/*
 * Draws one bitmap in the middle of the view. The bitmap is scaled so its longer side fits the
 * given size minus the padding on both sides. Opening turns the whole view 180 degrees over 200
 * ms, and closing turns it back to 0. Nothing is drawn until setData supplies an icon that is
 * neither null nor recycled.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Icon that turns half a round when opened (startAnim) and back when closed (endAnim).
 */
public class BookShelfMenuView extends View {
    private Bitmap mIcon;
    private int mSize;
    private int mPadding;
    private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BookShelfMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(int size, int padding, Bitmap icon) {
        mSize = size;
        mPadding = padding;
        mIcon = icon;
        invalidate();
    }

    public void startAnim() {
        animate().rotation(180).setDuration(200).start();
    }

    public void endAnim() {
        animate().rotation(0).setDuration(200).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIcon == null || mIcon.isRecycled()) {
            return;
        }
        // Example: size 48, padding 8 and a 64x32 icon give scale 32/64 = 0.5, so it draws at
        // 32x16. With size 0 the icon keeps its own size.
        float scale = mSize > 0 ? (float) (mSize - 2 * mPadding) / Math.max(mIcon.getWidth(), mIcon.getHeight()) : 1;
        canvas.save();
        canvas.translate((getWidth() - mIcon.getWidth() * scale) / 2, (getHeight() - mIcon.getHeight() * scale) / 2);
        canvas.scale(scale, scale);
        canvas.drawBitmap(mIcon, 0, 0, mPaint);
        canvas.restore();
    }
}

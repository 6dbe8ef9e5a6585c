/*
 * Paints a share card's background: a solid color fills the whole canvas, and once setBitmap has
 * supplied a bitmap it is stretched over the bounds on top. Alpha and color filter go through the
 * paint, so they affect only the bitmap, not the color.
 */
package com.torbedor.iReader.Platform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 分享卡片背景：纯色，有模糊封面时铺满封面
 */
public class ShareBackgroundDrawable extends Drawable {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int mColor;
    private Bitmap mBitmap;

    public ShareBackgroundDrawable(int color) {
        mColor = color;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(mColor);
        // A recycled bitmap cannot be drawn, so it is skipped and only the plain color shows.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, null, getBounds(), mPaint);
        }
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

/*
 * A drawable that fills its bounds with a background colour and stretches a bitmap over them,
 * using the given cover or else the default one. Alpha and colour filter apply to the bitmap paint
 * only, so they never change the background colour.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A picture (the default one while there is none) drawn over a background colour.
 */
public class DrawableCover extends Drawable {
    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final int mBgColor;

    public DrawableCover(Context context, Bitmap cover, Bitmap defaultCover, String title, int bgColor) {
        mBitmap = cover != null ? cover : defaultCover;
        mBgColor = bgColor;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // The clip limits drawColor, which otherwise fills the whole canvas, to this drawable's
        // bounds. restore lifts the clip before the bitmap draws.
        canvas.clipRect(getBounds());
        canvas.drawColor(mBgColor);
        canvas.restore();
        // When both covers are null, or the bitmap has been recycled, only the background is
        // drawn.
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
        // Reported as translucent because setAlpha can make the bitmap partly see-through.
        return PixelFormat.TRANSLUCENT;
    }
}

/*
 * Fills the whole canvas with one colour and draws the logo centred on the bounds. The alpha and
 * colour filter are applied to the paint that draws the logo.
 */
package com.torbedor.iReader.ui.view.themeDetail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Stands for a picture that is still loading: a fill with the logo in its middle.
 */
public class PlaceholderDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final int mColor;
    private final Bitmap mLogo;

    public PlaceholderDrawable(int color, Bitmap logo) {
        mColor = color;
        mLogo = logo;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawColor(mColor);
        // A null or recycled logo leaves only the fill, because drawing a recycled bitmap throws.
        if (mLogo != null && !mLogo.isRecycled()) {
            // Centring example: bounds 300 px wide starting at 0 with a 100 px logo give left =
            // 150 - 50 = 100.
            canvas.drawBitmap(mLogo, bounds.centerX() - mLogo.getWidth() / 2f, bounds.centerY() - mLogo.getHeight() / 2f, mPaint);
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
        return PixelFormat.OPAQUE;
    }
}

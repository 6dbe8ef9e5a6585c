/*
 * An image span that centres its drawable vertically on the surrounding text. getSize reserves
 * line height around the drawable and adds horizontal margins to its width, and draw places the
 * drawable so its middle meets the middle of the text. getSize stores the paint's font metrics in
 * a field that draw reuses; draw reads fresh metrics only when none are stored.
 */
package ui.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan{
    /**
     * Font metrics captured in getSize and read back by draw; null until one of the two fills it.
     */
    protected Paint.FontMetricsInt fontMetrics;
    protected int size = 0;
    protected int leftMargin;
    protected int rightMargin;

    public CenteredImageSpan(Context context, @DrawableRes int resourceId) {
        super(context, resourceId);
    }

    public CenteredImageSpan(Context context, @DrawableRes int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    public CenteredImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    public CenteredImageSpan(Context context, Bitmap bitmap, int verticalAlignment) {
        super(context, bitmap, verticalAlignment);
    }

    public CenteredImageSpan(Context context, Uri uri) {
        super(context, uri);
    }

    public CenteredImageSpan(Context context, Uri uri, int verticalAlignment) {
        super(context, uri, verticalAlignment);
    }

    public CenteredImageSpan(Drawable d) {
        super(d);
    }

    public CenteredImageSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    public CenteredImageSpan(Drawable d, String source) {
        super(d, source);
    }

    public CenteredImageSpan(Drawable d, String source, int verticalAlignment) {
        super(d, source, verticalAlignment);
    }

    public void setSize(int size){
        this.size = size;
    }

    public void setHorizontalMargins(int left, int right) {
        this.leftMargin = left;
        this.rightMargin = right;
    }

    /**
     * update the text line height
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable drawable = null;
        Rect rect = null;
        drawable = getDrawable();
        if(drawable != null) {
            rect = drawable.getBounds();
        }

        if (fm != null && rect != null) {
            fontMetrics = paint.getFontMetricsInt();
            int fontHeight = fontMetrics.bottom - fontMetrics.top;
            int drHeight = rect.bottom - rect.top;
            // The reserved extent is split around the baseline so its total equals the drawable
            // height, e.g. a 40 px drawable with 20 px text gives top 15 and bottom 25, hence
            // ascent -25 and descent 15.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        // Width is the bounds' right edge plus both margins, so bounds starting at 0 report the
        // drawable's own width; with no drawable only the margins count.
        return (rect != null ? rect.right : 0) + leftMargin + rightMargin;

    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            if(this.fontMetrics == null) {
                this.fontMetrics = paint.getFontMetricsInt();
            }

            int fontHeight = this.fontMetrics.descent - this.fontMetrics.ascent;
            // Baseline plus descent is the bottom of the text, and half the text height above that
            // is its middle, e.g. ascent -20, descent 6 and baseline 100 give height 26 and
            // centerY 93.
            int centerY = this.fontMetrics.descent + y - fontHeight / 2;
            int transY = centerY - drawable.getBounds().bottom / 2;
            // Half the bounds' bottom above the centre is the image top, 73 for a 40 px drawable
            // in that example; the clamp keeps the image from starting above the line's top.
            if(transY < top) {
                transY = top;
            }

            // Value 1 is baseline alignment, so the image is lifted by the descent to sit on the
            // baseline.
            if (this.mVerticalAlignment == 1) {
                transY -= paint.getFontMetricsInt().descent;
            }

            canvas.save();
            canvas.translate(this.leftMargin + x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}

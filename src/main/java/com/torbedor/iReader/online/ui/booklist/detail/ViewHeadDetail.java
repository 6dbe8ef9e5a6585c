/*
 * Header view that draws a background stretched over the whole view from slot 4 and up to four
 * covers from slots 0-3. The covers fan out horizontally and are centered in the area below the
 * top inset. setDrawable posts a redraw, so it may be called off the UI thread. setCount limits
 * how many covers are drawn, reset clears every slot, and tags store one string per cover slot for
 * callers to read back.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 书单详情头部：模糊的背景（第4格）上叠放最多4本书的封面（第0~3格）
 */
public class ViewHeadDetail extends View {

    private static final int COVER_SLOTS = 4;

    /** 头部高度，等于屏幕宽度的一半加上封面区 */
    public int headWidth;
    private final Drawable[] mDrawables = new Drawable[COVER_SLOTS + 1];
    private final String[] mTags = new String[COVER_SLOTS];
    /**
     * Starts at 4, and reset restores it.
     */
    private int mCount = COVER_SLOTS;
    private int mTopInset;

    public ViewHeadDetail(Context context) {
        this(context, null);
    }

    public ViewHeadDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Computed once from display metrics, not from the view's own size; e.g. 1080px wide at
        // density 3 gives 540 + 240 = 780px.
        headWidth = getResources().getDisplayMetrics().widthPixels / 2 + (int) (80 * getResources().getDisplayMetrics().density);
    }

    public void setTopInset(int topInset) {
        mTopInset = topInset;
        invalidate();
    }

    public void reset() {
        for (int i = 0; i < mDrawables.length; i++) {
            mDrawables[i] = null;
        }
        mCount = COVER_SLOTS;
        invalidate();
    }

    public void setCount(int count) {
        // Capped at 4 but not floored; 0 or less draws no covers.
        mCount = Math.min(count, COVER_SLOTS);
        invalidate();
    }

    public void setDrawableTag(int index, String tag) {
        // index must be 0-3; tags do not affect drawing.
        mTags[index] = tag;
    }

    public String getDrawableTag(int index) {
        return mTags[index];
    }

    public void setDrawable(int index, Drawable drawable) {
        // index 0-3 sets a cover and 4 the background; null clears the slot.
        mDrawables[index] = drawable;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable background = mDrawables[COVER_SLOTS];
        if (background != null) {
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        }
        // Worked example with height 800, inset 100, width 1080 and 4 covers: coverHeight 420,
        // coverWidth 315, step 105, left (1080-315-315)/2 = 225, top 100+(700-420)/2 = 240.
        int coverHeight = (getHeight() - mTopInset) * 3 / 5;
        int coverWidth = coverHeight * 3 / 4;
        int step = coverWidth / 3;
        // The fan spans one cover width plus one step per extra cover, centered horizontally.
        int left = (getWidth() - coverWidth - step * (mCount - 1)) / 2;
        int top = mTopInset + (getHeight() - mTopInset - coverHeight) / 2;
        // 后面的封面先画，第一本在最上层
        for (int i = mCount - 1; i >= 0; i--) {
            if (mDrawables[i] != null) {
                // Each later cover loses i*coverHeight/12 at top and bottom, e.g. slot 3 at height
                // 420 loses 105px on each side and is 210px tall.
                int shrink = i * coverHeight / 12;
                mDrawables[i].setBounds(left + step * i, top + shrink, left + step * i + coverWidth, top + coverHeight - shrink);
                mDrawables[i].draw(canvas);
            }
        }
    }
}

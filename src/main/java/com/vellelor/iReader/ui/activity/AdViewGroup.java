/*
 * Sizes its children to a box whose height-to-width ratio never exceeds maxAspectRatio, then
 * centers that box horizontally over the parent. onMeasure takes both spec sizes as exact,
 * widening the view when it is too tall for its width. onLayout then shifts every non-gone child
 * left by half of any overflow past the parent's width, so equal strips are cut off both sides.
 */
package com.vellelor.iReader.ui.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * <p>
 * 功能：控制图片高宽比例,防止图片被拉伸到过宽
 */
public class AdViewGroup extends RelativeLayout
{
    /**
     * Compared as height divided by width; a larger measured ratio widens the view.
     */
    private final float maxAspectRatio = 1.3541666F; // 最大只允许高宽比例为此比例，如超过此比例则会缩小

    public AdViewGroup(Context context)
    {
        super(context);
    }

    public AdViewGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AdViewGroup(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int specWidthHeight[] = new int[]
        {
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec)
        };
        // A zero width or height skips the adjustment and avoids division by zero.
        if (specWidthHeight[0] > 0 && specWidthHeight[1] > 0)
        {
            if ((specWidthHeight[1] / (float) specWidthHeight[0]) > maxAspectRatio)
            {
                // For a 1080x1920 spec the ratio 1.78 exceeds the limit, so width becomes
                // (int)(1920 / 1.3541666) = 1417 while height stays 1920, making the view wider
                // than its spec.
                specWidthHeight[0] = (int) (specWidthHeight[1] / maxAspectRatio);
            }
        }
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(specWidthHeight[0], MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(specWidthHeight[1], MeasureSpec.EXACTLY)
        );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int xOffset = 0;
        if (getParent() != null && getParent() instanceof ViewGroup)
        {
            ViewGroup parent = (ViewGroup) getParent();
            // When the parent is not a ViewGroup, or is at least as wide as this view, the offset
            // stays 0.
            if (getMeasuredWidth() > parent.getWidth()) // 大于
            {
                // With a measured width of 1417 in a 1080-wide parent the offset is 168, so
                // children span -168 to 1249.
                xOffset = (getMeasuredWidth() - parent.getWidth()) / 2;
            }
        }
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE)
            {
                child.layout(-xOffset, 0, getMeasuredWidth() - xOffset, getMeasuredHeight());
            }
        }
    }
}

/*
 * Lays its children out in a single row, each centred vertically, with the first child at the left
 * padding, the last ending at the right padding and equal gaps between them.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class PopFontStyleLayout extends ViewGroup {


    public PopFontStyleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PopFontStyleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopFontStyleLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base call sets this view's own size from the specs. Children are then measured with
        // the vertical padding taken off the height but no horizontal padding taken off the width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            int widthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, 0, getChildAt(i).getLayoutParams().width);
            int heightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                    getChildAt(i).getLayoutParams().height);
            getChildAt(i).measure(widthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Example: a width of 300 with 10 padding on each side and three 40-pixel children leaves
        // 160, split into two gaps of 80. The lefts are then 10, 130 and 250, and the last child
        // ends at 290. If the children are wider than the room, the gap is negative and they
        // overlap.
        int space = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            space -= getChildAt(i).getMeasuredWidth();
        }
        // With one child the leftover is never divided, but it is only added after that child, so
        // the child sits at the left padding.
        if (count > 1) {
            space = space / (count - 1);
        }
        int left = getPaddingLeft();
        for (int i = 0; i < count; i++) {
            // Centring uses the full measured height, so top and bottom padding are ignored here.
            getChildAt(i).layout(left, (getMeasuredHeight() - getChildAt(i).getMeasuredHeight()) >> 1,
                    left + getChildAt(i).getMeasuredWidth(), (getMeasuredHeight() + getChildAt(i).getMeasuredHeight()) >> 1);
            left += getChildAt(i).getMeasuredWidth() + space;
        }
    }
}

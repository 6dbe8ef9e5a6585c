/*
 * Places its children in one horizontal row, each centred vertically, with the width left over
 * after the children shared as equal gaps between neighbours, so the row spans the padded width.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class ThemeLayout extends ViewGroup {


    public ThemeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ThemeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base call sets this view's own size first. Children are measured against the
        // parent's specs, with the padding taken off the height only.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            int widthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, 0, getChildAt(i).getLayoutParams().width);
            int heightSpec = ViewGroup
                    .getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), getChildAt(i).getLayoutParams().height);
            getChildAt(i).measure(widthSpec, heightSpec);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int space = 0;
        final int count = getChildCount();
        int childWidth = 0;
        for (int i = 0; i < count; i++) {
            childWidth += getChildAt(i).getMeasuredWidth();
        }
        if (count <= 1) {
            // With zero or one child there is no gap, and a lone child sits at the left padding.
            space = 0;
        } else {
            // Integer division drops the remainder: 161 pixels of leftover among three children
            // gives gaps of 80, so the last child ends one pixel short of the right padding.
            // Children wider than the room give a negative gap and overlap.
            space = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - childWidth) / (count - 1);
        }
        int left = getPaddingLeft();

        for (int i = 0; i < getChildCount(); i++) {
            // Centring uses the full measured height, so top and bottom padding are ignored here.
            getChildAt(i).layout(left, (getMeasuredHeight() - getChildAt(i).getMeasuredHeight()) >> 1,
                    left + getChildAt(i).getMeasuredWidth(), (getMeasuredHeight() + getChildAt(i).getMeasuredHeight()) >> 1);
            left += getChildAt(i).getMeasuredWidth() + space;
        }
    }
}

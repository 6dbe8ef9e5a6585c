/*
 * Measures each child at an exact cell width and its own natural height, then places children left
 * to right. A new row starts after every mColumnNumber children, and each row is as tall as its
 * tallest child. The view's width comes from the spec. Its height is the sum of the row heights
 * plus padding.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows of a fixed number of equal-width columns.
 */
public class CustomGridLayout extends ViewGroup {
    private int mColumnNumber = 1;

    public CustomGridLayout(Context context) {
        super(context);
    }

    public void setColumnNumber(int columnNumber) {
        // Clamped to at least one column, which also keeps the divisions and modulo by
        // mColumnNumber away from zero.
        mColumnNumber = Math.max(1, columnNumber);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 330, padding 15 on each side and 3 columns give cells of 100. Any
        // remainder from the division stays empty at the right.
        int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / mColumnNumber;
        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // A row closes at its last column or at the last child, so a partly filled final row
            // still adds its height.
            if (i % mColumnNumber == mColumnNumber - 1 || i == getChildCount() - 1) {
                height += rowHeight;
                rowHeight = 0;
            }
        }
        // resolveSize lets an exact or at-most height spec override or cap the content height.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l - getPaddingLeft() - getPaddingRight()) / mColumnNumber;
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (i % mColumnNumber) * cellWidth;
            // Children keep their measured width, which is the cell width, so child i lands in
            // column i % mColumnNumber.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (i % mColumnNumber == mColumnNumber - 1) {
                top += rowHeight;
                rowHeight = 0;
            }
        }
    }
}

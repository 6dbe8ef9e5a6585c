/*
 * A grid with four columns and fixed spacing that measures tall enough to show all its rows inside
 * a scrolling parent.
 */
package com.torbedor.iReader.ui.view.booklibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 更多频道网格，在ScrollView中全部展开
 */
public class MoreChannelGridView extends GridView {

    public MoreChannelGridView(Context context) {
        this(context, null);
    }

    public MoreChannelGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(ChannelGridDimens.COLUMNS);
        setHorizontalSpacing(ChannelGridDimens.horizontalSpacing);
        setVerticalSpacing(ChannelGridDimens.verticalSpacing);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A huge AT_MOST height makes GridView measure every row instead of one. The value is
        // shifted right by 2 so it fits in the spec's size bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}

/*
 * A ViewPager that callers shift vertically through setOffset, plus a can-spread flag that starts
 * true and is only set and read by callers.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 书城频道ViewPager：随头部展开收起上下平移
 */
public class InterceptScrollViewPager extends ViewPager {

    private boolean mCanSpread = true;

    public InterceptScrollViewPager(Context context) {
        super(context);
    }

    public InterceptScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param offset 向下平移的距离，头部完全展开时最大
     */
    public void setOffset(int offset) {
        // Translation moves where the pager is drawn without a new layout pass, so its layout
        // position and size stay the same.
        setTranslationY(offset);
    }

    public void setIsCanSpread(boolean canSpread) {
        mCanSpread = canSpread;
    }

    public boolean isCanSpread() {
        return mCanSpread;
    }
}

/*
 * A ViewPager that neither intercepts nor handles touches while its flag is off. The flag is
 * static, so it switches paging for every instance at once.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging a child can switch off for the rest of the current gesture.
 */
public class IreaderViewPager extends ViewPager {
    private static boolean sIsEnable = true;

    public IreaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setIsEnable(boolean enable) {
        sIsEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each new gesture turns paging back on, so setIsEnable(false) lasts only until the next
        // finger down.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            sIsEnable = true;
        }
        return sIsEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While disabled, the pager returns false, which leaves touches to its children.
        return sIsEnable && super.onTouchEvent(ev);
    }
}

/*
 * A ViewPager for folder pages that swaps in a ZYViewPagerScroller with a decelerate interpolator.
 * It declines to intercept touches while the shelf is in normal edit mode, or while the attached
 * BookShelfFragment reports a drag or a folder animation, and leaves those touches to the child
 * views.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import com.torbedor.iReader.R;
import com.torbedor.iReader.ui.extension.view.ZYViewPagerScroller;

import java.lang.reflect.Field;

public class FolderViewPager extends ViewPager {

    private ZYViewPagerScroller scroller;
    protected float scrollFactor;
    private BookShelfFragment shelfFragment;

    public FolderViewPager(Context context) {
        super(context);
        init(context);
        replaceScroller(context);
    }

    public FolderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        replaceScroller(context);
    }

    private void init(Context context) {
    }

    /**
     * ViewPager holds its scroller in the private field mScroller, so reflection is used to
     * replace it. If looking up or setting the field throws, the stack trace is printed and the
     * default scroller stays in use.
     */
    private void replaceScroller(Context context) {
        // 反射更换scroller
        try {
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            scroller = new ZYViewPagerScroller(context, AnimationUtils.loadInterpolator(context, R.anim.interpolator_decelerate));
            mField.set(this, scroller);
            scroller.setZYDuration(400);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Optional; without it, only the shelf-mode check limits interception.
     */
    public void setBookShelfFragment(BookShelfFragment bookShelfFragment) {
        shelfFragment = bookShelfFragment;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the gesture with the child views, so the pager cannot start a
        // swipe between pages in these states.
        if (BookShelfModeManager.getInstance().getShelfMode() == BookShelfFragment.ShelfMode.Edit_Normal) {
            return false;
        }

        if (shelfFragment != null && (shelfFragment.isDragging() || shelfFragment.isFolderAnimating())) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }
}

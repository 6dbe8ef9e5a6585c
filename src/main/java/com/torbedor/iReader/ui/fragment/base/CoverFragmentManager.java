/*
 * Keeps a stack of full-page fragments for one activity. Each is added through the support
 * FragmentManager into its own new FrameLayout cover inside a shared container, and two parallel
 * lists keep the stack's order. Starting a page pushes a cover on top and animates it in. Closing
 * one animates it out, removes it, hands its result to the page below and resumes that page. Back
 * presses, keys, activity results and touches go to the top page first, and an edge swipe can
 * close it; while a cover animates, back and touch input are consumed.
 */
package com.torbedor.iReader.ui.fragment.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torbedor.iReader.R;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

import statusbar.StatusBarHelper;

/**
 * Stack of full-page fragments of one activity. Each fragment lies in its own cover above the one
 * before; back, keys and results go to the top one. The fragments follow the activity's lifecycle
 * through the support FragmentManager.
 */
public class CoverFragmentManager {

    public interface CoverFragmentManagerDelegate {
        CoverFragmentManager getCoverFragmentManager();
    }

    private FragmentActivity mActivity;
    private ViewGroup mContainer;
    /**
     * Parallel to mCovers: the fragment at each index lives in the cover at the same index, and
     * the last one is the top.
     */
    private ArrayList<BaseFragment> mFragments = new ArrayList<BaseFragment>();
    private ArrayList<WrapNoSaveStateFrameLayout> mCovers = new ArrayList<WrapNoSaveStateFrameLayout>();
    private View mNightView;
    private boolean mGuestureEnable = true;
    /**
     * True from the start of a cover animation to its timed end; back presses and touches are
     * consumed meanwhile.
     */
    private boolean mAnimating;
    /**
     * Set when the first page was laid over views already in the container; closing the last page
     * then leaves the activity open to show them.
     */
    private boolean mOverContent;
    /**
     * -1 means the current touch did not start at the left edge.
     */
    private float mSwipeStartX = -1;
    private boolean mSwiping;
    /**
     * Main-thread handler that ends each animation after its duration.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public CoverFragmentManager(FragmentActivity activity) {
        mActivity = activity;
    }

    public void startFragment(BaseFragment fragment) {
        startFragment(fragment, null);
    }

    /**
     * The first container given holds the whole stack; without one the window content does.
     */
    public void startFragment(BaseFragment fragment, ViewGroup container) {
        // Only the first page can pick the container. Later containers are ignored, and a stack
        // that was emptied and then started again keeps its old container.
        if (container != null && mFragments.isEmpty()) {
            mContainer = container;
        }
        if (mContainer == null) {
            mContainer = (ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        }
        WrapNoSaveStateFrameLayout cover = new WrapNoSaveStateFrameLayout(mActivity);
        // A fresh id lets the fragment transaction target this cover.
        cover.setId(View.generateViewId());
        cover.setFitsSystemWindows(fragment.needsetFitsSystemWindows());
        // A page laid over another, or over the activity's own views, covers them; an emptied
        // stack then shows those views again.
        if (mContainer.getChildCount() > 0) {
            cover.setBackgroundResource(R.color.color_common_window_background);
            // The clickable background keeps touches from reaching the views beneath.
            cover.setClickable(true);
        }
        if (mFragments.isEmpty()) {
            // Decided only when a stack starts; while pages exist it keeps its value.
            mOverContent = mContainer.getChildCount() > 0;
        }
        mContainer.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFragments.add(fragment);
        mCovers.add(cover);
        // commitAllowingStateLoss lets a page start even after the activity's state has been
        // saved.
        mActivity.getSupportFragmentManager().beginTransaction().add(cover.getId(), fragment).commitAllowingStateLoss();
        // The first page appears without animation; later ones animate in.
        if (mFragments.size() > 1) {
            animate(fragment, cover, true, null);
        }
        if (mNightView != null) {
            // The night view is raised above each new cover so it keeps covering the whole stack.
            mNightView.bringToFront();
        }
    }

    public void finishFragmentWithAnimation(final BaseFragment fragment) {
        int index = mFragments.indexOf(fragment);
        if (index < 0) {
            return;
        }
        // Closing the only page with nothing under it finishes the activity instead of leaving an
        // empty container. With mOverContent set, that page animates out and the activity's own
        // views show again.
        if (mFragments.size() == 1 && !mOverContent) {
            mActivity.finish();
            return;
        }
        // Removal waits until the exit animation has ended.
        animate(fragment, mCovers.get(index), false, new Runnable() {
            @Override
            public void run() {
                finishFragment(fragment, false);
            }
        });
    }

    /**
     * Removes the fragment at once. The fragment below gets its result; an emptied stack closes
     * the activity when finishActivity is set.
     */
    public void finishFragment(BaseFragment fragment, boolean finishActivity) {
        int index = mFragments.indexOf(fragment);
        if (index < 0) {
            return;
        }
        mFragments.remove(index);
        View cover = mCovers.remove(index);
        mActivity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        ((ViewGroup) cover.getParent()).removeView(cover);
        BaseFragment top = getTopFragment();
        // index equals the new size only when the removed page was the top one, so removing a page
        // from the middle sends no result and resumes nothing. A result goes out when the code is
        // non-zero or data is set.
        if (top != null && index == mFragments.size() && (fragment.mResultCode != 0 || fragment.mResultData != null)) {
            top.onFragmentResult(-1, fragment.mResultCode, fragment.mResultData);
        }
        // This only runs when the page below is already resumed, so the calls repeat onResume on a
        // running page rather than starting a paused one.
        if (top != null && index == mFragments.size() && top.isResumed()) {
            // The page uncovered is shown again: it and its shown child pages resume.
            top.onResume();
            for (Fragment child : top.getChildFragmentManager().getFragments()) {
                if (child.isVisible()) {
                    child.onResume();
                }
            }
        }
        // With finishActivity false, an emptied stack leaves the activity open.
        if (top == null && finishActivity) {
            mActivity.finish();
        }
    }

    private void animate(final BaseFragment fragment, final WrapNoSaveStateFrameLayout cover, boolean show, final Runnable end) {
        Animation anim = null;
        try {
            // Any failure to load, such as an id that is no animation resource, counts as no
            // animation, and end then runs at once.
            anim = AnimationUtils.loadAnimation(mActivity, fragment.onCreateAnimation(show));
        } catch (Exception e) {
            // not an animation resource: no animation
        }
        if (anim == null) {
            if (end != null) {
                end.run();
            }
            return;
        }
        // Only exit animations keep their final frame, so a leaving cover stays off screen until
        // finishFragment removes it instead of jumping back.
        anim.setFillAfter(!show);
        setAnimating(fragment, cover, true);
        // The timed end waits for computeDurationHint, which includes the start offset and
        // repeats, so it covers the whole animation.
        cover.startAnimation(anim);
        // Ended by time, not by the animation's callback, so that the stack moves on even when
        // the cover is not drawn.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAnimating(fragment, cover, false);
                if (end != null) {
                    end.run();
                }
            }
        }, anim.computeDurationHint());
    }

    private void setAnimating(BaseFragment fragment, WrapNoSaveStateFrameLayout cover, boolean animating) {
        // The manager's flag, the cover and a listening night view are updated first. The
        // fragment's flag is set before its onAnimation hook runs, so the hook already sees
        // isAnimating updated.
        mAnimating = animating;
        cover.onAnimationStateChanged(animating);
        if (mNightView instanceof AnimationStateListener) {
            ((AnimationStateListener) mNightView).onAnimationStateChanged(animating);
        }
        fragment.mAnimating = animating;
        fragment.onAnimation(animating);
    }

    public BaseFragment getTopFragment() {
        return mFragments.isEmpty() ? null : mFragments.get(mFragments.size() - 1);
    }

    public BaseFragment getFragmentByIndex(int index) {
        return index >= 0 && index < mFragments.size() ? mFragments.get(index) : null;
    }

    /**
     * 0 is the top fragment, 1 the one below it.
     */
    public BaseFragment getFragmentByLastIndex(int index) {
        // Counts down from the top: with three pages, 0 gives the third and 2 the first, while 3
        // maps to -1 and returns null.
        return getFragmentByIndex(mFragments.size() - 1 - index);
    }

    public int getFragmentCount() {
        return mFragments.size();
    }

    public void setGuestureEnable(boolean enable) {
        mGuestureEnable = enable;
    }

    public void setNightView(View nightView) {
        mNightView = nightView;
    }

    /**
     * Open: the page header lies under the status bar, which then gets light icons.
     */
    public void setStatusBarMode(boolean isOpen) {
        StatusBarHelper.setStatusBarDarkMode(mActivity, !isOpen);
    }

    public void onPostCreate() {
        // Runs the adds committed so far at once, so pages started during the activity's onCreate
        // exist before it goes on.
        mActivity.getSupportFragmentManager().executePendingTransactions();
    }

    // The support FragmentManager carries the activity's lifecycle to every fragment.
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
        // A swipe cut off by a pause is dropped, so the next touch starts fresh.
        mSwiping = false;
    }

    public void onStop() {
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    }

    public void onDestroy() {
        // Only the lists and the night view are let go; the fragments themselves are left to the
        // support FragmentManager.
        mFragments.clear();
        mCovers.clear();
        mNightView = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the top page sees activity results; an empty stack drops them.
        BaseFragment top = getTopFragment();
        if (top != null) {
            top.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean onBackPress() {
        BaseFragment top = getTopFragment();
        if (top == null) {
            return false;
        }
        // While a cover animates, the press is consumed without asking the top page.
        if (mAnimating || top.onBackPress()) {
            return true;
        }
        // The top page is closed when another page or the activity's own views lie below it. A
        // lone page with nothing beneath returns false, leaving the press to the activity.
        if (mFragments.size() > 1 || mOverContent) {
            finishFragmentWithAnimation(top);
            return true;
        }
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        BaseFragment top = getTopFragment();
        return top != null && top.dispatchKeyEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment top = getTopFragment();
        return top != null && top.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        BaseFragment top = getTopFragment();
        return top != null && top.onKeyUp(keyCode, event);
    }

    /**
     * Touches wait while a cover animates. A swipe to the right that starts at the left edge drags
     * the top cover away and closes it past a third of its width.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        BaseFragment top = getTopFragment();
        // During an animation every event is consumed and reaches no view.
        if (mAnimating) {
            return true;
        }
        if (top == null) {
            return false;
        }
        if (top.dispatchTouchEvent(ev)) {
            return true;
        }
        // A swipe needs at least two pages, so a lone page cannot be swiped away even when it lies
        // over the activity's own views.
        if (!mGuestureEnable || mFragments.size() < 2 || !top.enableGesture()) {
            return false;
        }
        View cover = mCovers.get(mCovers.size() - 1);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mSwiping = false;
                // A down counts as an edge start only within 20 dp of the left edge, which is 40
                // px at density 2. False is returned, so views still get the down.
                mSwipeStartX = ev.getX() < Util.dipToPixel2(20) ? ev.getX() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // The swipe begins once the finger is more than 10 dp right of its start. From
                // then on moves are consumed and the cover follows the finger, never going left of
                // its resting place.
                if (mSwipeStartX >= 0 && ev.getX() - mSwipeStartX > Util.dipToPixel2(10)) {
                    mSwiping = true;
                }
                if (mSwiping) {
                    cover.setTranslationX(Math.max(0, ev.getX() - mSwipeStartX));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // Cancel is handled like a release. The limit uses integer division of the
                    // width: on a 1080 px cover it is 360 px, so a release at 400 px closes the
                    // page and one at 300 px springs back. Either way the cover is first put back
                    // to 0, and a close removes the page without an exit animation.
                    boolean close = cover.getTranslationX() > cover.getWidth() / 3;
                    cover.setTranslationX(0);
                    if (close) {
                        finishFragment(top, false);
                    }
                    return true;
                }
                break;
        }
        return false;
    }
}

/*
 * Reveals and hides the head above the shelf grid by scrolling this layout vertically, animating
 * between scroll positions. The scroll offset itself is the state: getHeadState reads it back, and
 * animateTo moves it while reporting progress to the HeadAnimListener. Theme refreshes pass
 * through to the head and grid given via their setters.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

/**
 * Holds the head and the shelf grid. Scrolling it to -HEAD_HEIGHT shows the hidden part of the
 * head above the grid; 0 hides it.
 */
public class ViewShelfHeadParent extends FrameLayout {

    /**
     * Computed once when the class loads, from the application context's density.
     */
    public static final int HEAD_HEIGHT = Util.dipToPixel2(APP.getAppContext(), 120);

    /** Head state: closed, partly open, open. */
    public static final int STATE_CLOSED = 0;
    public static final int STATE_SCROLLING = 1;
    public static final int STATE_OPEN = 2;

    public interface HeadAnimListener {
        /** progress runs from 0 to 1 while the head moves, 1 once it stops. */
        void onAnimProgress(float progress);
    }

    private HeadAnimListener mListener;
    private ViewHeadLayout mHeadLayout;
    private ViewGridBookShelf mGridBookShelf;
    private boolean mGuideMode;
    private boolean mNormalMode = true;

    public ViewShelfHeadParent(Context context) {
        super(context);
    }

    public void setHeadChangedListener(HeadAnimListener listener) {
        mListener = listener;
    }

    public void initHeadView(Activity activity) {
        setClipChildren(false);
    }

    public void setViewHeadLayout(ViewHeadLayout headLayout) {
        mHeadLayout = headLayout;
    }

    public void setmGridBookShelf(ViewGridBookShelf grid) {
        mGridBookShelf = grid;
    }

    public void setGuideMode(boolean guideMode) {
        mGuideMode = guideMode;
    }

    /** Outside normal mode the head stays closed. */
    public void setNormalMode(boolean normal) {
        mNormalMode = normal;
        // Jumps straight to closed, with no animation and no progress callbacks.
        if (!normal && getScrollY() != 0) {
            scrollTo(0, 0);
        }
    }

    public int getHeadState() {
        int y = getScrollY();
        // Any offset other than exactly 0 or -HEAD_HEIGHT, such as one mid-animation, counts as
        // scrolling.
        return y == 0 ? STATE_CLOSED : (y == -HEAD_HEIGHT ? STATE_OPEN : STATE_SCROLLING);
    }

    /** Opens the head and closes it again, to show that it is there. */
    public void showGuideAnim() {
        if (!mNormalMode) {
            return;
        }
        // Opens first; only when the opening animation ends does it start closing and clear guide
        // mode.
        animateTo(-HEAD_HEIGHT, new Runnable() {
            @Override
            public void run() {
                animateTo(0, null);
                mGuideMode = false;
            }
        });
    }

    public void scrollHeadTo(int y) {
        animateTo(y, null);
    }

    public void refreshTheme() {
        if (mHeadLayout != null) {
            mHeadLayout.invalidate();
        }
        if (mGridBookShelf != null) {
            mGridBookShelf.refreshTheme();
        }
    }

    private void animateTo(final int y, final Runnable onEnd) {
        final int from = getScrollY();
        // Animates a fraction from 0 to 1 over 300 ms and maps it linearly from the starting
        // offset to y. Opening from 0 with a HEAD_HEIGHT of 360 px, the fraction 0.5 scrolls to
        // -180.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                scrollTo(0, (int) (from + (y - from) * f));
                if (mListener != null) {
                    mListener.onAnimProgress(f);
                }
                // The end action runs once the fraction reaches 1, on the final update.
                if (f == 1f && onEnd != null) {
                    onEnd.run();
                }
            }
        });
        animator.start();
    }
}

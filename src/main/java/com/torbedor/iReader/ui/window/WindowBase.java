/*
 * Gives a window a bottom panel, created by build, plus an optional title bar that is added
 * lazily. Subclasses call build first and then fill the panel with addButtom and item. When
 * animation is enabled, onOpened slides the panel up from below. A close slides it down and then
 * runs the end runnable handed in by the controller. endClose clears the stored runnable before
 * running it, so the end step runs once per close even if both the delayed post and the animation
 * listener call it.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;

/**
 * Window whose content is a panel at the bottom (on a plain ground unless another is set before
 * build), and a title bar at the top where one is added, sliding in and out when animation is
 * enabled.
 */
public class WindowBase extends AbsWindow {
    /**
     * Null until build, so addButtom and the animations need build to have run.
     */
    protected LinearLayout mButtomLayout;
    /**
     * Created on the first addTitleBar call and pinned to the top of the window.
     */
    protected LinearLayout mTitleBarLayout;
    /** Ends the close when the animation it is set on ends. */
    protected Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            endClose();
        }
    };
    /**
     * The close's end step, given by onCloseAnimation(Runnable); it is cleared by endClose.
     */
    private Runnable mCloseEnd;
    /**
     * The bottom panel's background resource; 0 means build sets none.
     */
    private int mButtomBackground = R.drawable.bg_bar_buttom;
    private boolean mAnimation;

    public WindowBase(Context context) {
        super(context);
    }

    public WindowBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setButtomBackground(int resId) {
        // Stored for the next build, and applied at once if the panel already exists.
        mButtomBackground = resId;
        if (mButtomLayout != null) {
            mButtomLayout.setBackgroundResource(resId);
        }
    }

    public void enableAnimation() {
        // Read each time the window opens or closes, so it must be set before the window is shown
        // to animate the first open.
        mAnimation = true;
    }

    @Override
    public void build(int flags) {
        mButtomLayout = new LinearLayout(getContext());
        mButtomLayout.setOrientation(LinearLayout.VERTICAL);
        if (mButtomBackground != 0) {
            mButtomLayout.setBackgroundResource(mButtomBackground);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(mButtomLayout, lp);
    }

    public void addButtom(View view) {
        mButtomLayout.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addButtom(View view, int index) {
        mButtomLayout.addView(view, index, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** A centred text item taking an equal share of the row. */
    protected TextView item(LinearLayout row, int textRes) {
        TextView item = new TextView(getContext());
        item.setText(textRes);
        item.setTextColor(getResources().getColor(R.color.color_common_text_primary));
        item.setGravity(Gravity.CENTER);
        item.setPadding(8, 24, 8, 24);
        row.addView(item, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return item;
    }

    public void addTitleBar(View view, LinearLayout.LayoutParams params) {
        if (mTitleBarLayout == null) {
            mTitleBarLayout = new LinearLayout(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_TOP);
            addView(mTitleBarLayout, lp);
        }
        mTitleBarLayout.addView(view, params);
    }

    @Override
    public View getBottomView() {
        return mButtomLayout;
    }

    @Override
    protected void onOpened() {
        super.onOpened();
        // The enter slide starts after the superclass open step.
        onEnterAnimation();
    }

    public void onEnterAnimation() {
        if (mAnimation) {
            // Moves the panel from one full height of itself below its place up to its place.
            mButtomLayout.startAnimation(slide(1, 0));
        }
    }

    @Override
    protected void onCloseAnimation(Runnable end) {
        // The end step is stored before the close starts, so endClose can find it.
        mCloseEnd = end;
        onCloseAnimation();
    }

    /** Slides the bottom panel out; the close ends 200 ms later, or sooner through mAnimationListener. */
    public void onCloseAnimation() {
        if (!mAnimation) {
            // Without animation the close ends at once.
            endClose();
            return;
        }
        mButtomLayout.startAnimation(slide(0, 1));
        // The delay equals the slide's 200 ms, so the close ends as the panel leaves; a later call
        // to endClose finds nothing to run.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                endClose();
            }
        }, 200);
    }

    protected void onCloseAnimation(View view, Animation animation) {
        if (view != null) {
            view.startAnimation(animation);
        }
    }

    protected void onStartTitleAnimation(Animation animation) {
        if (mTitleBarLayout != null) {
            mTitleBarLayout.startAnimation(animation);
        }
    }

    protected void onCloseTitleAnimation(Animation animation) {
        onStartTitleAnimation(animation);
    }

    private void endClose() {
        // Reads the field and clears it before running the step, so a second or nested call does
        // nothing.
        Runnable end = mCloseEnd;
        mCloseEnd = null;
        if (end != null) {
            end.run();
        }
    }

    private Animation slide(float from, float to) {
        // All offsets are fractions of the panel's own size; only the vertical offset moves, from
        // `from` to `to`.
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
        anim.setDuration(200);
        // A slide out keeps the panel off-screen until it is detached; a slide in leaves no
        // lasting offset.
        anim.setFillAfter(to != 0);
        return anim;
    }
}

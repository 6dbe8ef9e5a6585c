/*
 * Builds a full-size frame holding a white vertical panel: an optional title bar with a close
 * label, above a web view that takes the remaining height. Whenever the frame is resized, the
 * panel's height is set to the chosen quarters of the frame minus mMaskTop. The panel slides up
 * from below when the frame becomes visible and slides down on close. Taps on the close label, or
 * on the frame outside the panel, go to the close listener. The event listener hears 1 on page
 * load, 2 when the slide-in ends, 3 when closing starts and 4 when the slide-out ends.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;

/**
 * A book city page sliding up over the screen: a title bar with a close icon above a web page.
 * It takes size quarters of the screen height; the rest above it is a mask. Its listener hears
 * 1 when the page has loaded, 2 when the window is up (mask on), 3 when it starts to close
 * (mask off) and 4 when it is closed.
 */
public class CommonWindow extends FrameLayout {
    private final LinearLayout mContent;
    private final LinearLayout mTitleBar;
    private final TextView mTitle;
    private final WindowWebView mWebView;
    private WindowEventCallback mListener;
    private CloseIconListener mCloseListener;
    /**
     * Height in quarters, kept between 1 and 4 by setSize. It is only read in onSizeChanged, so it
     * must be set before the frame is sized.
     */
    private int mSize = 4;
    /**
     * Pixels taken off the panel's height. Like mSize, it only takes effect at the next resize.
     */
    private int mMaskTop;

    public CommonWindow(Context context) {
        super(context);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setBackgroundColor(0xFFFFFFFF);
        mTitleBar = new LinearLayout(context);
        mTitleBar.setGravity(Gravity.CENTER_VERTICAL);
        mTitleBar.setVisibility(GONE);
        mTitle = new TextView(context);
        mTitle.setPadding(32, 24, 32, 24);
        // Width 0 with weight 1 lets the title take all the space left over by the close label.
        mTitleBar.addView(mTitle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(context);
        close.setText(R.string.readui_close);
        close.setPadding(32, 24, 32, 24);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCloseListener != null) {
                    mCloseListener.onCloseIconClick();
                }
            }
        });
        mTitleBar.addView(close);
        mContent.addView(mTitleBar);
        mWebView = new WindowWebView(context);
        // Height 0 with weight 1 gives the web view whatever the panel has below the title bar, so
        // showing the title bar shrinks the page, not the panel.
        mContent.addView(mWebView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // Bottom gravity pins the panel to the frame's bottom, leaving the area above it to the
        // frame itself.
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.BOTTOM));
        // A clickable panel consumes its own taps, so only taps outside it reach the frame's
        // listener below.
        mContent.setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCloseListener != null) {
                    mCloseListener.onCloseIconClick();
                }
            }
        });
    }

    public WindowWebView getWebView() {
        return mWebView;
    }

    /** size is the window's height in quarters of the screen, 4 being full screen. */
    public void setSize(int size) {
        mSize = Math.max(1, Math.min(4, size));
    }

    public boolean isMaskEnabled() {
        return mSize < 4;
    }

    /** The page's top in the window: the mask covers what is above the window's content. */
    public void setMaskArea(int top) {
        mMaskTop = top;
    }

    public void setAnimationListener(WindowEventCallback listener) {
        mListener = listener;
        // The web view runs this on load, so event 1 only reaches a listener set through this
        // method.
        mWebView.mOnLoaded = new Runnable() {
            @Override
            public void run() {
                tell(1);
            }
        };
    }

    public void setIClickCloseIconListener(CloseIconListener listener) {
        mCloseListener = listener;
    }

    public void setShowTitleBar(boolean show) {
        mTitleBar.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowTitle(boolean show, String title) {
        mTitle.setText(show ? title : "");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, a 1600 px frame with size 3 and a mask top of 100 gives 1600*3/4-100 = 1100
        // px, with integer division truncating. The relayout is posted so it runs after the
        // current pass.
        mContent.getLayoutParams().height = h * mSize / 4 - mMaskTop;
        post(new Runnable() {
            @Override
            public void run() {
                mContent.requestLayout();
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        // This is computed before super changes the visibility, so the slide-in and event 2 happen
        // only on a change to VISIBLE, not on repeated calls.
        boolean show = visibility == VISIBLE && getVisibility() != VISIBLE;
        super.setVisibility(visibility);
        if (show) {
            mContent.startAnimation(slide(1, 0, 2));
        }
    }

    /** Slides the window down, then tells 4. */
    public void close() {
        // Event 3 goes out at once, before the 250 ms slide starts.
        tell(3);
        mContent.startAnimation(slide(0, 1, 4));
    }

    private Animation slide(float from, float to, final int endEvent) {
        // Offsets are fractions of the panel's own height: 1 is fully below its resting place, and
        // 0 is in place.
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
        anim.setDuration(250);
        // Fill-after keeps the panel at its end position, so after closing it stays off-screen
        // until the next slide-in.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tell(endEvent);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return anim;
    }

    private void tell(int event) {
        if (mListener != null) {
            mListener.onWindowEvent(event);
        }
    }
}

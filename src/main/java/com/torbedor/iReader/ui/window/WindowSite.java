package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

/**
 * A popup at a place of the page: its body is shown at x, y with the given size and grows from
 * its pivot (fractions of the body's width and height) when opened.
 */
public class WindowSite extends AbsWindow {
    /** Set when y already counts from the top of the screen, under the status bar. */
    public boolean noPaddingTop;
    protected final FrameLayout mBody;
    private float mPivotX = 0.5f;
    private float mPivotY;
    protected boolean mAnimate = true;

    public WindowSite(Context context, int x, int y, int width, int height) {
        super(context);
        mBody = new FrameLayout(context);
        LayoutParams lp = new LayoutParams(width, height);
        lp.leftMargin = x;
        lp.topMargin = y;
        addView(mBody, lp);
    }

    public void setWindowPivotY(float pivotY, float pivotX) {
        mPivotY = pivotY;
        mPivotX = pivotX;
    }

    public void setBodyView(View view) {
        mBody.removeAllViews();
        mBody.addView(view);
    }

    @Override
    protected void onOpened() {
        super.onOpened();
        if (!mAnimate) {
            return;
        }
        Animation anim = new ScaleAnimation(0.6f, 1f, 0.6f, 1f, Animation.RELATIVE_TO_SELF, mPivotX,
                Animation.RELATIVE_TO_SELF, mPivotY);
        anim.setDuration(150);
        mBody.startAnimation(anim);
    }
}

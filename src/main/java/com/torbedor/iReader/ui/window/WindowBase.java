package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * Window whose content is a panel at the bottom, sliding in and out when animation is enabled.
 */
public class WindowBase extends AbsWindow {
    protected LinearLayout mButtomLayout;
    private int mButtomBackground;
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
        mButtomBackground = resId;
        if (mButtomLayout != null) {
            mButtomLayout.setBackgroundResource(resId);
        }
    }

    public void enableAnimation() {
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

    @Override
    public View getBottomView() {
        return mButtomLayout;
    }

    @Override
    protected void onOpened() {
        super.onOpened();
        if (mAnimation) {
            mButtomLayout.startAnimation(slide(1, 0));
        }
    }

    @Override
    protected void onCloseAnimation(final Runnable end) {
        if (!mAnimation) {
            end.run();
            return;
        }
        mButtomLayout.startAnimation(slide(0, 1));
        postDelayed(end, 200);
    }

    private Animation slide(float from, float to) {
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
        anim.setDuration(200);
        anim.setFillAfter(to != 0);
        return anim;
    }
}

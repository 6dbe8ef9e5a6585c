/*
 * enter and dismiss both run a 250 ms horizontal slide of the first child, measured in the child's
 * own widths. dismiss then waits the same 250 ms before calling the listener, so the view is taken
 * away only after the slide ends. A flag stops repeated dismisses from restarting the slide or
 * firing the callback twice, until enter clears it.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * Panel (the first child) that slides in from the left; a touch beside it slides it out, and the
 * listener is then told to take the view away.
 */
public class MagazineView extends RelativeLayout {
    private IOnTouchCallBackListener mListener;
    private boolean mLeaving;

    public interface IOnTouchCallBackListener {
        void OnTouchCallBack();
    }

    public MagazineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchCallBackListener(IOnTouchCallBackListener listener) {
        mListener = listener;
    }

    public void enter() {
        mLeaving = false;
        slide(-1, 0);
    }

    public void dismiss() {
        if (mLeaving) {
            return;
        }
        mLeaving = true;
        slide(0, -1);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.OnTouchCallBack();
                }
            }
        }, 250);
    }

    private void slide(float from, float to) {
        View panel = getChildAt(0);
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        anim.setDuration(250);
        // Fill-after is set only for the outward slide (to -1), so the panel stays off screen
        // until it is removed. The inward slide ends at 0 and needs none.
        anim.setFillAfter(to != 0);
        (panel != null ? panel : this).startAnimation(anim);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View panel = getChildAt(0);
        // Only a press to the right of the panel's right edge dismisses, or any press when there
        // is no child. Returning true consumes every event, so touches never reach views behind.
        if (event.getAction() == MotionEvent.ACTION_DOWN && (panel == null || event.getX() > panel.getRight())) {
            dismiss();
        }
        return true;
    }
}

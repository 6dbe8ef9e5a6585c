/*
 * A drawn check box whose state is an int. setCheckStatus stores the state, disables the view for
 * status 2 and asks for a redraw, and onDraw picks the platform's on or off image, faded for
 * status 2. A tap on a box that is not disabled toggles it between checked and unchecked and then
 * reports the new state to the listener. Setting the status from code reports nothing.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/** Check box of the download rows: status 0 unchecked, 1 checked, 2 disabled (takes no taps). */
public class ThreeStateCheckBox extends View {

    public interface OnActionClickedListener {
        /** A tap changed the box; isChecked is its new state. */
        void onActionClicked(boolean isChecked);
    }

    /**
     * Starts at -1 so the constructor's setCheckStatus(0) is not skipped as unchanged.
     */
    private int mStatus = -1;
    private OnActionClickedListener mListener;

    public ThreeStateCheckBox(Context context) {
        this(context, null);
    }

    public ThreeStateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCheckStatus(0);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDisabled()) {
                    switchStatus();
                    if (mListener != null) {
                        mListener.onActionClicked(mStatus == 1);
                    }
                }
            }
        });
    }

    public void setOnActionClickedListener(OnActionClickedListener listener) {
        mListener = listener;
    }

    public void setCheckStatus(int status) {
        // Setting the status it already has changes nothing and causes no redraw.
        if (status == mStatus) {
            return;
        }
        mStatus = status;
        setEnabled(status != 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable box = getResources().getDrawable(mStatus == 1 ? android.R.drawable.checkbox_on_background
                : android.R.drawable.checkbox_off_background);
        box.setBounds(0, 0, getWidth(), getHeight());
        // Status 2 draws at 0x60 of 0xFF opacity, roughly 38 percent.
        box.setAlpha(mStatus == 2 ? 0x60 : 0xFF);
        box.draw(canvas);
    }

    public int getCheckStatus() {
        return mStatus;
    }

    public boolean isDisabled() {
        return mStatus == 2;
    }

    /** Checked becomes unchecked and the other way round; a disabled box stays as it is. */
    public void switchStatus() {
        if (!isDisabled()) {
            // Any status other than 1, including the initial 0, becomes 1.
            setCheckStatus(mStatus == 1 ? 0 : 1);
        }
    }
}

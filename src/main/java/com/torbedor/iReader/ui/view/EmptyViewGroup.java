/*
 * A centred container holding one text view whose message and state are set together through
 * setState. A tap on the whole group calls the re-fetch listener only in the error state, so the
 * empty state ignores taps.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;

/** Takes a list's place when it can't be shown; in the error state a tap asks for the data again. */
public class EmptyViewGroup extends LinearLayout {

    public static final int STATE_EMPTY = 0;
    public static final int STATE_ERROR = 1;

    public interface ReFetchListener {
        void onReFetch();
    }

    private final TextView mMessage;
    private ReFetchListener mListener;
    /**
     * Starts at STATE_EMPTY, so taps do nothing until setState switches to the error state.
     */
    private int mState;

    /**
     * The only constructor is the layout one, so the group is inflated from XML or built with a
     * null attribute set.
     */
    public EmptyViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mMessage = new TextView(context);
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setTextColor(getResources().getColor(R.color.color_common_text_secondary));
        addView(mMessage);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a tap in the error state does nothing.
                if (mState == STATE_ERROR && mListener != null) {
                    mListener.onReFetch();
                }
            }
        });
    }

    public void setReFetchListener(ReFetchListener listener) {
        mListener = listener;
    }

    /**
     * Any int is accepted. Values other than STATE_ERROR behave like STATE_EMPTY on a tap.
     */
    public void setState(int state, String message) {
        mState = state;
        mMessage.setText(message);
    }
}

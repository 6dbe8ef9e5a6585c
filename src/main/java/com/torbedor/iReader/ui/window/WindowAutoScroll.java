/*
 * Builds the auto scroll panel: a seek bar for the speed and a row of slower, faster, mode and
 * stop items. init must run before build, since build sets the bar's range from it. The seek bar
 * and the step items all go through changeSpeed, which clamps the speed, moves the bar and reports
 * it to the ListenerAutoScroll. The mode item only forwards the click; the caller then sets its
 * text through setAotoScrollText.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.R;

/**
 * Auto scroll panel: the speed (dragged, or stepped by one with slower and faster), the scroll mode
 * (0 roll, 1 cover) and stop.
 */
public class WindowAutoScroll extends WindowBase {
    /**
     * The speed range and current speed; the seek bar holds offsets from mMin, not speeds.
     */
    private int mMax;
    private int mMin;
    private int mCurrent;
    private ListenerAutoScroll mListener;
    private View.OnClickListener mModeListener;
    private TextView mModeItem;
    private SeekBar mBar;

    public WindowAutoScroll(Context context) {
        super(context);
    }

    public void init(int max, int min, int current) {
        mMax = max;
        mMin = min;
        mCurrent = current;
    }

    public void setListenerAutoScroll(ListenerAutoScroll listener) {
        mListener = listener;
    }

    public void setAutoScrollListener(View.OnClickListener listener) {
        mModeListener = listener;
    }

    public void setAotoScrollText(int mode) {
        if (mModeItem != null) {
            // Mode 0 shows the roll text and any other value shows the cover text; before build
            // nothing happens.
            mModeItem.setText(mode == 0 ? R.string.readui_auto_mode_roll : R.string.readui_auto_mode_cover);
        }
    }

    @Override
    public void build(int flags) {
        super.build(flags);
        mBar = new SeekBar(getContext());
        // For min 1, max 10 and current 4, the bar runs from 0 to 9 and starts at 3.
        mBar.setMax(mMax - mMin);
        mBar.setProgress(mCurrent - mMin);
        mBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // changeSpeed's own setProgress also fires this callback with fromUser false, so
                // only real drags are reported, and each only once.
                if (fromUser) {
                    changeSpeed(progress + mMin, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addButtom(mBar);
        LinearLayout row = new LinearLayout(getContext());
        item(row, R.string.readui_slower).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps by one; at a bound the clamp in changeSpeed gives back the same speed,
                // which is reported again.
                changeSpeed(mCurrent - 1, -1);
            }
        });
        item(row, R.string.readui_faster).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSpeed(mCurrent + 1, 1);
            }
        });
        mModeItem = item(row, R.string.readui_auto_mode_roll);
        mModeItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mModeListener != null) {
                    mModeListener.onClick(v);
                }
            }
        });
        item(row, R.string.readui_stop).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.changeScrollStatus(false);
                }
            }
        });
        addButtom(row);
    }

    /** action is 0 for a drag, 1 for faster and -1 for slower. */
    private void changeSpeed(int speed, int action) {
        // With min 1 and max 10, pressing faster at 10 asks for 11 and is clamped to 10.
        mCurrent = Math.max(mMin, Math.min(mMax, speed));
        // mBar must exist, so this is only safe to reach from the listeners that build sets up.
        mBar.setProgress(mCurrent - mMin);
        if (mListener != null) {
            mListener.changeSpeed(mCurrent, action);
        }
    }
}

/*
 * Holds a brightness range and builds, under the base window, a seek bar and a row of switches.
 * init must be called before build, because build turns the range into seek bar steps; a bar
 * position maps back to brightness as min + progress × step, and only moves made by the user are
 * reported. The system switch state is kept in mSystem and mirrored in the item's selected state
 * by onChangeSysSwitch, which callers can also use to set it from outside. The window's own click
 * and long click setters are taken over to serve the eye care item.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.R;

/**
 * Brightness panel: a bar from min to max, the system brightness switch, the night switch and the
 * eye care item (its click and long click go to the listeners set on the window).
 */
public class WindowReadBright extends WindowBase {
    private int mMax;
    private int mMin;
    private int mCurrent;
    private int mStep;
    private boolean mSystem;
    private boolean mShowNight;
    private ListenerBright mListener;
    private View.OnClickListener mEyeClick;
    private View.OnLongClickListener mEyeLongClick;
    private TextView mSystemItem;
    private TextView mEyeItem;

    public WindowReadBright(Context context) {
        super(context);
    }

    public void init(int max, int min, int current, int step, boolean system) {
        init(max, min, current, step, system, false);
    }

    public void init(int max, int min, int current, int step, boolean system, boolean showNight) {
        mMax = max;
        mMin = min;
        mCurrent = current;
        // A step below 1 becomes 1, so build never divides by zero.
        mStep = Math.max(1, step);
        mSystem = system;
        mShowNight = showNight;
    }

    public void setListenerBright(ListenerBright listener) {
        mListener = listener;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Kept instead of being set on the window, so a tap lands on the eye care item that build
        // makes; it is read at click time, so setting it before or after build both work.
        mEyeClick = listener;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mEyeLongClick = listener;
    }

    public void onChangeSysSwitch(boolean system) {
        mSystem = system;
        // Before build the item does not exist yet; the flag is still stored and applied when
        // build creates the item.
        if (mSystemItem != null) {
            mSystemItem.setSelected(system);
        }
    }

    public void setEnableSysBright(boolean system) {
        onChangeSysSwitch(system);
    }

    /**
     * Does nothing before build. textColor must be a string that Color.parseColor accepts, or the
     * call throws.
     */
    public void setEyeProctectBg(int iconRes, String textColor) {
        if (mEyeItem != null) {
            mEyeItem.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
            mEyeItem.setTextColor(Color.parseColor(textColor));
        }
    }

    @Override
    public void build(int flags) {
        super.build(flags);
        enableAnimation();
        SeekBar bar = new SeekBar(getContext());
        // Example: max 255, min 5 and step 10 give 25 steps; integer division drops any remainder,
        // so a range that is not a multiple of step has its top cut off.
        bar.setMax((mMax - mMin) / mStep);
        // The current value is clamped into the range first; for example, current 300 with max
        // 255, min 5 and step 10 gives progress 25.
        bar.setProgress((Math.max(mMin, Math.min(mMax, mCurrent)) - mMin) / mStep);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set by code, such as the setProgress above, does not reach the
                // listener.
                if (fromUser && mListener != null) {
                    mListener.onChangeBright(mMin + progress * mStep);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addButtom(bar);

        LinearLayout row = new LinearLayout(getContext());
        mSystemItem = item(row, R.string.readui_bright_system);
        mSystemItem.setSelected(mSystem);
        mSystemItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch flips here before the listener is called, so the listener receives
                // the new state.
                onChangeSysSwitch(!mSystem);
                if (mListener != null) {
                    mListener.onSwitchSys(mSystem);
                }
            }
        });
        if (mShowNight) {
            TextView night = item(row, R.string.readui_night);
            night.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The night state lives only in the view's selected flag, so it starts off
                    // each time the panel is built.
                    v.setSelected(!v.isSelected());
                    if (mListener != null) {
                        mListener.onSwitchNight(v.isSelected());
                    }
                }
            });
        }
        mEyeItem = item(row, R.string.readui_eye_protect);
        mEyeItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEyeClick != null) {
                    mEyeClick.onClick(v);
                }
            }
        });
        mEyeItem.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false when no listener is set, which leaves the long click unconsumed.
                return mEyeLongClick != null && mEyeLongClick.onLongClick(v);
            }
        });
        addButtom(row);
    }
}

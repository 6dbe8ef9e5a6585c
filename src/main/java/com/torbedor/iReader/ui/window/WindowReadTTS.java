/*
 * Builds the read-aloud panel at the bottom of the page: a speed bar, a row choosing offline or
 * online voice mode, a scrolling row of that mode's voices, and a row with the timer, an optional
 * related-audio entry and exit. init supplies the values and voice lists, and showRelationTing and
 * setListener must come before build; every user action goes to the ListenerTTS, whose handlers
 * are called without a null check. setTTSCheckText and setTTSTimeout may come before or after
 * build; before it they only store values that build then shows.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.ui.extension.view.listener.ListenerTTS;

/**
 * Read aloud panel: speed, voice mode (0 offline, 1 online) with its voices, the timer, the related
 * audio book and exit.
 */
public class WindowReadTTS extends WindowBase {
    /**
     * Top of the speed bar, so speeds run from 0 to 100.
     */
    private static final int MAX_SPEED = 100;
    private ListenerTTS mListener;
    private int mSpeed;
    private int mTimeout;
    private int mMode;
    private String[][] mVoices;
    private String[][] mVoiceNames;
    /**
     * The voice in use for each mode, indexed like mVoices: 0 offline, 1 online.
     */
    private String[] mChecked = new String[2];
    private boolean mShowRelation;
    private TextView mTimerItem;
    private LinearLayout mVoiceRow;
    private LinearLayout mModeRow;

    public WindowReadTTS(Context context) {
        super(context);
    }

    public void init(int speed, int timeout, String[] localVoices, String[] onlineVoices, String[] localNames,
            String[] onlineNames, int[] timeoutOptions) {
        mSpeed = speed;
        mTimeout = timeout;
        // Both arrays are indexed by mode, so mVoices[1] is the online list; showVoices picks one
        // with mMode.
        mVoices = new String[][]{localVoices, onlineVoices};
        mVoiceNames = new String[][]{localNames, onlineNames};
    }

    public void setListener(ListenerTTS listener) {
        mListener = listener;
    }

    public void showRelationTing() {
        mShowRelation = true;
    }

    public void setTTSTimeout(int minutes) {
        mTimeout = minutes;
        if (mTimerItem != null) {
            mTimerItem.setText(minutes > 0 ? getContext().getString(R.string.readui_tts_timer, minutes)
                    : getContext().getString(R.string.readui_tts_timer_off));
        }
    }

    /** Marks the mode and the voice in use of each mode. */
    public void setTTSCheckText(int mode, String localVoice, String onlineVoice) {
        mMode = mode;
        mChecked[0] = localVoice;
        mChecked[1] = onlineVoice;
        showVoices();
    }

    @Override
    public void build(int flags) {
        super.build(flags);
        enableAnimation();
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(MAX_SPEED);
        bar.setProgress(mSpeed);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The speed is reported once, when the finger leaves the bar, not on each step of the
            // drag.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mSpeed = seekBar.getProgress();
                mListener.onChangeSpeed(mSpeed);
            }
        });
        addButtom(bar);

        mModeRow = new LinearLayout(getContext());
        for (int mode = 0; mode < 2; mode++) {
            final int m = mode;
            final TextView item = item(mModeRow, getContext().getString(mode == 0 ? R.string.readui_tts_local : R.string.readui_tts_online));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the mode already shown does nothing; the mode switches and the
                    // voices are redrawn only when the listener accepts the change by returning
                    // true.
                    if (m != mMode && mListener.onChangeMode(m, item.getText().toString())) {
                        mMode = m;
                        showVoices();
                    }
                }
            });
        }
        addButtom(mModeRow);
        mVoiceRow = new LinearLayout(getContext());
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.addView(mVoiceRow);
        addButtom(scroll);

        LinearLayout row = new LinearLayout(getContext());
        mTimerItem = item(row, "");
        // Runs now that mTimerItem exists, so a timeout stored earlier gets its text; for example
        // 30 shows the timer string with 30, and 0 or less shows the off text.
        setTTSTimeout(mTimeout);
        mTimerItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onShowTimeout();
            }
        });
        // Present only when showRelationTing ran before build.
        if (mShowRelation) {
            item(row, getContext().getString(R.string.readui_listen)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onReadToTing();
                }
            });
        }
        item(row, getContext().getString(R.string.readui_exit)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onExit();
            }
        });
        addButtom(row);
        showVoices();
    }

    private void showVoices() {
        // Does nothing until both build and init have run, so setTTSCheckText before build only
        // stores its values.
        if (mVoiceRow == null || mVoices == null) {
            return;
        }
        for (int i = 0; i < mModeRow.getChildCount(); i++) {
            mModeRow.getChildAt(i).setSelected(i == mMode);
        }
        mVoiceRow.removeAllViews();
        final String[] voices = mVoices[mMode];
        final String[] names = mVoiceNames[mMode];
        for (int i = 0; voices != null && i < voices.length; i++) {
            final int index = i;
            // A voice with no name at its index shows its id; for example 3 voices and 2 names
            // give the third voice its id as its label.
            final String name = names != null && i < names.length ? names[i] : voices[i];
            TextView item = item(mVoiceRow, name);
            // Replaces the equal-width params set by item so voices keep their own width and the
            // row can scroll past the screen.
            item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            item.setSelected(voices[i].equals(mChecked[mMode]));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice is stored and shown before the listener hears it, and it stays
                    // whatever the listener does with it.
                    mChecked[mMode] = voices[index];
                    showVoices();
                    mListener.onChangeVoice(mMode, voices[index], name);
                }
            });
        }
    }

    private TextView item(LinearLayout row, String text) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setPadding(16, 24, 16, 24);
        // Width 0 with weight 1 shares the row equally among its items.
        row.addView(item, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return item;
    }
}

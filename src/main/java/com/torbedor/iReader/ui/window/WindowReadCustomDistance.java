/*
 * Builds four labelled Line_SeekBar rows and a restore item, then lets callers load each bar with
 * a range and a current value. The set...Distance methods must follow build, because build creates
 * the bars. After loading, setInited(true) opens a gate so that bar moves reach the seek listener.
 * Callbacks that arrive while the gate is closed, such as those from loading values, are dropped.
 * The summary is only stored here for the caller to read back.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.read.Config.ThemeSummary;

/**
 * Spacing of the user's style: side margins, top and bottom margins, line and paragraph spacing,
 * and back to the style's own spacing. Moves are told only once the values are set (setInited).
 */
public class WindowReadCustomDistance extends WindowBase {
    public Line_SeekBar mLRLine_SeekBar;
    public Line_SeekBar mUDLine_SeekBar;
    public Line_SeekBar mLineLine_SeekBar;
    public Line_SeekBar mDuanLine_SeekBar;
    private ThemeSummary mSummary;
    private ListenerSeek mListener;
    private Runnable mResetListener;
    /**
     * False until setInited(true); each bar callback checks it at call time.
     */
    private boolean mInited;

    public WindowReadCustomDistance(Context context) {
        super(context);
    }

    public void setCustomSummary(ThemeSummary summary) {
        mSummary = summary;
    }

    public ThemeSummary getCustomSummary() {
        return mSummary;
    }

    public void setListenerSeek(ListenerSeek listener) {
        mListener = listener;
    }

    public void setOnResetListener(Runnable listener) {
        mResetListener = listener;
    }

    public void setInited(boolean inited) {
        mInited = inited;
    }

    public void setLRDistance(int max, int min, int step, int current) {
        set(mLRLine_SeekBar, max, min, step, current);
    }

    public void setUDDistance(int max, int min, int step, int current) {
        set(mUDLine_SeekBar, max, min, step, current);
    }

    public void setLineDistance(int max, int min, int step, int current) {
        set(mLineLine_SeekBar, max, min, step, current);
    }

    public void setDuanDistance(int max, int min, int step, int current) {
        set(mDuanLine_SeekBar, max, min, step, current);
    }

    private static void set(Line_SeekBar bar, int max, int min, int step, int current) {
        // The top of the range is raised to current when current is larger, so the value stays in
        // range; for example, max 40 with current 50 makes 50 the top. The step goes in as a
        // negative aliquot and a positive one.
        bar.setAliquots(Math.max(max, current), min, current, new Aliquot(0, 0, -step), new Aliquot(0, 0, step), false);
    }

    @Override
    public void build(int flags) {
        super.build(flags);
        enableAnimation();
        mLRLine_SeekBar = bar(R.string.readui_space_lr);
        mUDLine_SeekBar = bar(R.string.readui_space_ud);
        mLineLine_SeekBar = bar(R.string.readui_space_line);
        mDuanLine_SeekBar = bar(R.string.readui_space_sect);
        TextView reset = new TextView(getContext());
        reset.setText(R.string.readui_restore);
        reset.setPadding(16, 24, 16, 24);
        reset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mResetListener != null) {
                    // Only the runnable acts here. The bars are not reset, so the caller has to
                    // load them again with the set...Distance methods.
                    mResetListener.run();
                }
            }
        });
        addButtom(reset);
    }

    private Line_SeekBar bar(int titleRes) {
        LinearLayout row = new LinearLayout(getContext());
        TextView title = new TextView(getContext());
        title.setText(titleRes);
        title.setPadding(16, 16, 16, 16);
        row.addView(title);
        Line_SeekBar bar = new Line_SeekBar(getContext());
        bar.setListenerSeek(new ListenerSeek() {
            @Override
            public void onSeek(View v, int progress, int max) {
                // Both callbacks are dropped until setInited(true), and also when no listener is
                // set.
                if (mInited && mListener != null) {
                    mListener.onSeek(v, progress, max);
                }
            }

            @Override
            public void adjust(View v, int progress, int max) {
                if (mInited && mListener != null) {
                    mListener.adjust(v, progress, max);
                }
            }
        });
        // Zero width with weight 1 lets the bar fill whatever row width the title leaves.
        row.addView(bar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addButtom(row);
        return bar;
    }
}

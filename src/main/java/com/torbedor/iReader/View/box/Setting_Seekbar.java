/*
 * A horizontal settings row that shows a title, a SeekBar and a value label, inflated from a
 * layout into itself. A caller binds it with bindTitle or bindTitleId, passing a range, a start
 * value and a SeekListener. The bar itself runs from zero to max minus min, and every value passed
 * in or out is shifted by min. The listener hears every change, and user drags are also reported
 * separately along with the max.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;

import styles.PluginStyles;

/**
 * 设置页面里的一个带Seekbar视图
 *
 */
public class Setting_Seekbar extends ABSPluginView {

    private TextView titleView;
    private TextView valueView;
    private SeekBar seekBar;
    private SeekListener listener;
    private int max;
    private int min;

    public Setting_Seekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Setting_Seekbar(Context context) {
        this(context, null);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {

        // Inflating with attachToRoot true makes the layout's views children of this row, so the
        // findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.setting_seekbar_layout, this, true);

        super.init(context, attrs, defStyle);
        TypedArray typeArr = context.obtainStyledAttributes(attrs, PluginStyles.SeekbarStyleable.pluginAttrs);

        titleView = (TextView) findViewById(R.id.setting_seekbar_detail);
        seekBar = (SeekBar) findViewById(R.id.setting_seekbar_seek);
        valueView = (TextView) findViewById(R.id.setting_seekbar_show);
        // Zero leaves the title colour as it was inflated.
        if (mSubjectColor != 0) {
            titleView.setTextColor(mSubjectColor);
        }

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        typeArr.recycle();
    }

    /**
     * Example: max 30, min 10 and progress 18 give a bar max of 20 and a bar position of 8, and
     * listeners receive 10 + 8 = 18. The listener is called directly with no null check, so one
     * must be given.
     */
    private void setupSeekBar(int max, int min, int progress, SeekListener listener) {
        this.max = max;
        this.min = min;
        setonZYSeekListener(listener);
        seekBar.setMax(max - min);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar s) {
                Setting_Seekbar.this.listener.onStartTracking(Setting_Seekbar.this);
            }

            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {

                if (fromUser) {
                    Setting_Seekbar.this.listener.onUserProgressChanged(Setting_Seekbar.this, Setting_Seekbar.this.min + progress, Setting_Seekbar.this.max);
                }
                // Fires for every change, programmatic ones included, while onUserProgressChanged
                // above fires only for user drags.
                Setting_Seekbar.this.listener.onProgressChanged2(Setting_Seekbar.this, Setting_Seekbar.this.min + progress);

            }
        });
        seekBar.setProgress(progress - min);
        // The bar's own callback does not fire when the position is unchanged, so the starting
        // value is reported here directly.
        this.listener.onProgressChanged2(this, progress);//初始化显示
    }

    public void setValueText(String s) {
        valueView.setText(s);
    }

    public void setProgress(int s) {
        // Takes a value in the caller's range. min is only set by a bind call, so before one it is
        // zero.
        seekBar.setProgress(s - min);
    }

    public void bindTitle(String title, int max, int min, int progress, SeekListener listener) {
        // Both bind methods must run before setProgress or any user input, since they install the
        // range and the listener.
        applyBackground();
        titleView.setText(title);
        setupSeekBar(max, min, progress, listener);
    }

    public void bindTitleId(int id, int max, int min, int progress, SeekListener listener) {
        applyBackground();
        titleView.setText(id);
        setupSeekBar(max, min, progress, listener);
    }

    private void applyBackground() {
        if (mBackgroundId != 0)
            setBackgroundResource(mBackgroundId);
    }

    public void setText(String text) {
        this.titleView.setText(text);
    }

    public void setTextId(int textId) {
        this.titleView.setText(textId);
    }

    public void setonZYSeekListener(SeekListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSubjectColor(int subjectColor) {
        super.setSubjectColor(subjectColor);
        if (mSubjectColor != 0) {
            titleView.setTextColor(mSubjectColor);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch that passes through this row turns off the app-wide scroll-to-right flag.
        // The event itself is still handled normally.
        APP.setEnableScrollToRight(false);//Seekbar 触摸时 禁用右滑可滚动
        return super.onInterceptTouchEvent(ev);
    }

    public interface SeekListener {
        void onProgressChanged2(View v, int progress);

        void onStartTracking(View v);

        void onUserProgressChanged(View v, int progress, int maxProgress);
    }
}

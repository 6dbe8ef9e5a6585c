/*
 * Shows a labelled seek bar whose displayed value is offset by minValue, with left and right
 * buttons that step it by an Aliquot amount. The bar itself runs from 0 to maxValue - minValue,
 * and setSeekProgress and getValue translate between that offset and the real value. setAliquots
 * attaches the bar and button listeners; after that, each progress change refreshes the value text
 * and calls seekListener.adjust. The end result goes to seekListener.onSeek through the shared
 * handler, 100 ms after a drag ends, a self-handled button tap, or a long-press repeat stops.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import styles.PluginStyles.SeekbarStyleable;
import util.ColorUtil;

import java.text.NumberFormat;

public class Line_SeekBar extends ABSPluginView {
    /**
     * Last text shown in the value label: a percentage in float mode, otherwise the plain value.
     */
    public String progressText;
    public int minValue;
    public int maxValue;
    /**
     * Initial value given to setAliquots; it is not updated as the bar moves.
     */
    public int currentValue;

    private static final int MSG_UPDATE_PROGRESS = 2;

    private ListenerSeekBtnClick btnClickListener;
    private ListenerSeek seekListener;

    private TextView subjectView;
    private TextView subjectValueView;
    private TextView leftView;
    private TextView rightView;
    private IreaderSeekBar seekBar;
    private String subjectText;
    /**
     * When true, the value label shows the position as a percentage of the bar's range instead of
     * the value.
     */
    private boolean floatMode;

    /**
     * Whether holding a step button keeps stepping; init turns it on.
     */
    private boolean repeat;

    /**
     * Tinted thumb built once and shared by setSeekBarTheme and setEnabled, so re-enabling puts
     * back the same instance.
     */
    private Drawable thumbDrawable;

    public Line_SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Line_SeekBar(Context context) {
        this(context, null);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.plugin_view_seekbar, this, true);

        super.init(context, attrs, defStyle);

        setOrientation(VERTICAL);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, SeekbarStyleable.pluginAttrs);

        // Indexes 1, 2 and 3 of the plugin attributes carry the subject colour, the value colour
        // and the subject text; a missing one keeps the value already held.
        if (typedArray.hasValue(1)) {
            mSubjectColor = typedArray.getColor(1, 0);
        }
        if (typedArray.hasValue(2)) {
            mValueColor = typedArray.getColor(2, 0);
        }
        if (typedArray.hasValue(3)) {
            subjectText = typedArray.getString(3);
        }

        leftView = (TextView) findViewById(R.id.ID__plugin_left);
        rightView = (TextView) findViewById(R.id.ID__plugin_right);
        subjectView = (TextView) findViewById(R.id.ID__plugin_subject);
        subjectValueView = (TextView) findViewById(R.id.ID__plugin_subject_value);
        seekBar = (IreaderSeekBar) findViewById(R.id.ID__plugin_ctrl_skbProgress);
        seekBar.setIsJustDownThumb(justDownThumb);

        // Without subject text, the subject label's parent container is hidden rather than only
        // the label.
        if (TextUtils.isEmpty(subjectText)) {
            ((View) subjectView.getParent()).setVisibility(View.GONE);
        } else {
            subjectView.setText(subjectText);
        }

        if (mSubjectColor != 0) {
            subjectView.setTextColor(mSubjectColor);
            subjectValueView.setTextColor(mSubjectColor);
        }

        // This runs after the subject colour, so a value colour overrides it on the value label.
        if (mValueColor != 0) {
            subjectValueView.setTextColor(mValueColor);
        }
        repeat = true;

        typedArray.recycle();
    }

    public void setSeekBarTheme() {
        Drawable dr = getResources().getDrawable(R.drawable.seek_bar_second_loading);
        seekBar.setmBackgroundDrawable(ColorUtil.tintDrawable(dr));

        Drawable d = getResources().getDrawable(R.drawable.seek_bar_progress_src);
        // Progress is drawn as a horizontal clip of the tinted source, showing as much of it as
        // the progress level allows.
        ClipDrawable progressDrawableTop = new ClipDrawable(ColorUtil.tintDrawable(d), 3, ClipDrawable.HORIZONTAL);
        seekBar.setProgressDrawable(progressDrawableTop);
        // Moving the progress one step away and back makes the bar show the new progress drawable
        // at the current position. At the maximum it steps down first, because a step up would be
        // clamped and change nothing. Once listeners are attached, each step also runs
        // refreshValue.
        if (seekBar.getProgress() == seekBar.getMax()) {
            seekBar.setProgress(seekBar.getProgress() - 1);
            seekBar.setProgress(seekBar.getProgress() + 1);
        } else {
            seekBar.setProgress(seekBar.getProgress() + 1);
            seekBar.setProgress(seekBar.getProgress() - 1);
        }

        if (thumbDrawable == null) {
            dr = getResources().getDrawable(R.drawable.seek_bar_thumb);
            dr = ColorUtil.tintDrawable(dr);
            thumbDrawable = dr;
        }
        seekBar.setThumb(thumbDrawable);
    }

    /**
     * 按下滑块条滑动 , seekbar 才会响应回调
     */
    private boolean justDownThumb = false;

    /**
     * The bar may not exist yet, so the flag is stored and init passes it on.
     */
    public void setIsJustDownThumb(boolean justDownThumb) {
        this.justDownThumb = justDownThumb;
        if (seekBar != null) {
            seekBar.setIsJustDownThumb(justDownThumb);
        }
    }

    public void setAliquots(int maxValue, int minValue, int currentValue, Aliquot leftAliquot, Aliquot rightAliquot, boolean floatMode) {
        // Null aliquots leave the view untouched and attach no listeners.
        if (leftAliquot == null || rightAliquot == null) {
            return;
        }

        this.floatMode = floatMode;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.currentValue = currentValue;

        // The maximum is set before the progress so the progress is not clamped to the old range.
        // Example: min 10, max 50, current 30 gives a bar maximum of 40 and a progress of 20,
        // shown as 30.
        updateMax();
        setSeekProgress(this.currentValue);
        refreshValue();

        // Background failures are printed and ignored, so a bad resource does not stop the rest of
        // the setup.
        if (leftAliquot.mBackgroundId != 0) {
            try {
                leftView.setBackgroundResource(leftAliquot.mBackgroundId);
            } catch (Throwable t) {
                t.printStackTrace();
            }

        }

        if (rightAliquot.mBackgroundId != 0) {
            try {
                rightView.setBackgroundResource(rightAliquot.mBackgroundId);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(leftAliquot.mContent)) {
            leftView.setText(leftAliquot.mContent);
        }

        if (!TextUtils.isEmpty(rightAliquot.mContent)) {
            rightView.setText(rightAliquot.mContent);
        }

        // Listeners go on after the initial progress is set. Each button keeps its Aliquot as its
        // tag, which the click and long-click handlers read back.
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        leftView.setOnClickListener(clickListener);
        rightView.setOnClickListener(clickListener);
        leftView.setOnLongClickListener(longClickListener);
        rightView.setOnLongClickListener(longClickListener);

        leftView.setTag(leftAliquot);
        rightView.setTag(rightAliquot);
    }

    public void setListenerBtnSeek(ListenerSeekBtnClick click) {
        btnClickListener = click;
    }

    public void setListenerSeek(ListenerSeek click) {
        seekListener = click;
    }

    public void setRepeat(boolean isRepeat) {
        repeat = isRepeat;
    }

    public void setProgress(int progress) {
        // Takes a real value, not a bar offset, and refreshes the text even if the bar did not
        // move.
        setSeekProgress(progress);
        refreshValue();
    }

    /**
     * set Seekbar param
     */
    public void setSeekParam(int max, int min, int progress) {
        // Unlike setProgress, this does not refresh the value text itself; that happens only if
        // the bar's change listener fires.
        this.maxValue = max;
        this.minValue = min;
        updateMax();
        setSeekProgress(progress);
    }

    private void repeatAdjust(final View view, final Aliquot aliquot) {
        // Steps once, then posts itself again every 100 ms while the button stays pressed. On
        // release, or when repeat is off, the debounced onSeek is scheduled. Each step clamps, so
        // holding at an end keeps the value there.
        adjustByAliquot(aliquot);
        if (repeat) {
            if (view.isPressed()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        repeatAdjust(view, aliquot);
                    }
                }, 100);
            } else {
                scheduleUpdate();
            }
        } else {
            scheduleUpdate();
        }
    }

    /**
     * 对点击的数据进行处理
     */
    private void onAliquotClick(Aliquot aliquot) {
        // With no button listener, the view steps itself. Otherwise the bar is left alone and the
        // listener gets the current bar offset, the step and whether the step would pass an end.
        // Example: bar maximum 40, progress 38 and step 5 give 43, so reachMax is true.
        if (btnClickListener == null) {
            adjustByAliquot(aliquot);
            scheduleUpdate();
        } else {
            boolean reachMax = false;
            boolean reachMin = false;

            int progress = aliquot.mAliquotValue + seekBar.getProgress();
            if (progress > seekBar.getMax()) {
                reachMax = true;
            } else if (progress < 0) {
                reachMin = true;
            }

            btnClickListener.onClick(seekBar.getProgress(), aliquot.mAliquotValue, reachMax, reachMin);
        }
    }

    private void adjustByAliquot(Aliquot aliquot) {
        int progress = aliquot.mAliquotValue + seekBar.getProgress();
        // Clamps to the bar range: progress 38 with step 5 and maximum 40 becomes 40, and progress
        // 3 with step -5 becomes 0.
        if (progress >= seekBar.getMax()) {
            progress = seekBar.getMax();
        } else if (progress <= 0) {
            progress = 0;
        }

        seekBar.setProgress(progress);
        refreshValue();
        seekBar.postInvalidate();
    }

    private void refreshValue() {
        final int value = getValue();

        // Float mode shows the position within the bar. With min 10, max 50 and value 30 it shows
        // 50.00% in an English locale, while normal mode shows 30.
        if (floatMode) {
            progressText = formatPercent(seekBar.getProgress(), seekBar.getMax());
        } else {
            progressText = String.valueOf(value);
        }
        subjectValueView.setText(progressText);

        // The listener gets the real value and the real maximum, not bar offsets.
        if (seekListener != null) {
            seekListener.adjust(this, value, maxValue);
        }
    }

    private void scheduleUpdate() {
        // Dropping any pending message first means only the last request in a burst delivers
        // onSeek, 100 ms after that request.
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 100);
    }

    @Override
    public void setSubjectColor(int color) {
        super.setSubjectColor(color);
    }

    private static String formatPercent(int progress, int max) {
        // A zero range would divide by zero, so a fixed zero percentage is returned.
        if (max == 0) {
            return "0.00%";
        }

        double d = progress / (double) max;
        // Ratios this close to full are snapped to exactly 1, so the end of the bar reads as a
        // full percentage.
        if (d >= 0.99999) {
            d = 1;
        }

        NumberFormat nf = NumberFormat.getPercentInstance();
        // Setting the minimum fraction digits to 2 also raises the maximum to 2, so 1 of 3 formats
        // as 33.33% in an English locale.
        nf.setMinimumFractionDigits(2);
        String text = nf.format(d);

        return text;
    }

    private void updateMax() {
        if (seekBar != null) {
            // The bar works in offsets from minValue, so its maximum is the width of the range.
            seekBar.setMax(maxValue - minValue);
        }
    }

    public void setSeekBarPadding(int left, int top, int right, int bottom) {
        if (seekBar != null) {
            seekBar.setPadding(left, top, right, bottom);
        }
    }

    public void setSeekProgress(int pro) {
        if (seekBar != null) {
            // Converts a real value to a bar offset; getValue does the reverse.
            seekBar.setProgress(pro - minValue);
        }
    }

    public int getValue() {

        if (seekBar != null) {
            return seekBar.getProgress() + minValue;
        }
        // Before init has found the bar, the value reads as 0.
        return 0;
    }

    public View getLeftView() {
        return leftView;
    }

    public View getRightView() {
        return rightView;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Nothing is done when the state is already the one requested.
        if (enabled == isEnabled()) {
            return;
        }

        super.setEnabled(enabled);

        if (thumbDrawable == null) {
            Drawable dr = getResources().getDrawable(R.drawable.seek_bar_thumb);
            dr = ColorUtil.tintDrawable(dr);
            thumbDrawable = dr;
        }

        // A disabled bar shows no thumb, and the cached tinted thumb is restored on enable.
        if (enabled && thumbDrawable != null) {
            seekBar.setThumb(thumbDrawable);
        } else {
            seekBar.setThumb(null);
        }
        setEnabledRecursive(this, enabled);
        // A relayout follows because swapping the thumb can change the bar's measured size.
        seekBar.requestLayout();
    }

    /**
     * Only leaf views are enabled or disabled. Nested groups are walked but not set themselves,
     * while this view is set by the super call.
     */
    private void setEnabledRecursive(View view, boolean enabled) {
        if (view != null) {
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                int count = group.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = group.getChildAt(i);
                    setEnabledRecursive(child, enabled);
                }
            } else {
                view.setEnabled(enabled);
            }
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for user drags and for programmatic setProgress calls alike, so adjust fires on
            // every change.
            refreshValue();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // 标记正在拖动，并禁止页面左右滑动
            setTag(R.id.id_read_menu_seekbar_tracking, true);
            IreaderViewPager.setIsEnable(false);
            APP.setEnableScrollToLeft(false);
            APP.setEnableScrollToRight(false);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // 停止滑动seekBar
            setTag(R.id.id_read_menu_seekbar_tracking, false);
            // A drag reports its end result through the debounced onSeek rather than on every
            // move.
            scheduleUpdate();
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            repeatAdjust(v, (Aliquot) v.getTag());
            // Returning true consumes the long press, so the click handler does not also step on
            // release.
            return true;
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onAliquotClick((Aliquot) v.getTag());
        }
    };
    /**
     * Bound to the thread that builds the view, so the repeat runnables and the debounced message
     * run there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    refreshValue();
                    if (seekListener != null) {
                        // Reports the real value, which is the bar offset plus minValue.
                        seekListener.onSeek(Line_SeekBar.this, seekBar.getProgress() + minValue, maxValue);
                    }
                    break;
            }
        }
    };

}

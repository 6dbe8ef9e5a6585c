package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torbedor.iReader.tools.Util;

import playvoice.DataManager;

/**
 * Entry to the audio player: three bars that rise and fall while something plays.
 */
public class PlayTrendsView extends ImageView implements DataManager {

    public interface AudioShowClickListener {
        void onShow();

        void onClick();
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBarHeight;
    private int mBarGap;
    private int mBarWidth;
    private boolean mApplyTheme = true;
    private boolean mPlaying;
    private int mFrame;

    public PlayTrendsView(Context context) {
        this(context, null);
    }

    public PlayTrendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
        setViewCustom(Util.dipToPixel2(context, 14), Util.dipToPixel2(context, 2), Util.dipToPixel2(context, 3));
    }

    /** Height of the bars, the gap between them and their width, in pixels. */
    public void setViewCustom(int barHeight, int gap, int barWidth) {
        mBarHeight = barHeight;
        mBarGap = gap;
        mBarWidth = barWidth;
        requestLayout();
    }

    public void setDefaultPadding() {
        int padding = Util.dipToPixel2(getContext(), 12);
        setPadding(padding, padding, padding, padding);
    }

    /** Whether the bars follow the theme's color filter; without it they keep the anim color. */
    public void setApplyTheme(boolean applyTheme) {
        mApplyTheme = applyTheme;
    }

    public void setAnimColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    public void start() {
        mPlaying = true;
        invalidate();
    }

    @Override
    public void stop() {
        mPlaying = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mBarWidth * 3 + mBarGap * 2 + getPaddingLeft() + getPaddingRight(),
                mBarHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mApplyTheme && getColorFilter() != null) {
            mPaint.setColorFilter(getColorFilter());
        }
        int bottom = getHeight() - getPaddingBottom();
        for (int i = 0; i < 3; i++) {
            // while playing each bar steps through a quarter of its height per frame
            int level = mPlaying ? 1 + (mFrame + i * 2) % 4 : 2;
            int left = getPaddingLeft() + i * (mBarWidth + mBarGap);
            canvas.drawRect(left, bottom - mBarHeight * level / 4, left + mBarWidth, bottom, mPaint);
        }
        if (mPlaying) {
            mFrame++;
            postInvalidateDelayed(150);
        }
    }
}

package com.torbedor.iReader.fileDownload.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A rounded download button: its label follows the download state and its fill grows with the
 * progress while downloading.
 */
public class UIDownloadRoundTextView extends TextView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private double mProgress;
    private int mStatus;

    public UIDownloadRoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        mPaint.setColor(0xFF2EAB65);
    }

    /**
     * @param status 1 downloading, 2 paused, 4 done, anything else not downloaded
     * @param inUse  the item is the one in use
     */
    public void setDownload(int status, double progress, String progressText, boolean inUse) {
        mStatus = status;
        mProgress = progress;
        setText(inUse ? "使用中" : status == 4 ? "使用" : status == 1 ? progressText : status == 2 ? "继续" : "下载");
        setEnabled(!inUse);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        mPaint.setAlpha(mStatus == 1 || mStatus == 2 ? 80 : isEnabled() ? 255 : 120);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        if (mStatus == 1 || mStatus == 2) {
            mPaint.setAlpha(255);
            canvas.save();
            canvas.clipRect(0, 0, (float) (getWidth() * mProgress), getHeight());
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
            canvas.restore();
        }
        super.onDraw(canvas);
    }
}

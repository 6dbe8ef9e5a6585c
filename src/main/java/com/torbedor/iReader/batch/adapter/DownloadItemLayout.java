/*
 * Builds the download list row entirely in code and exposes its children as package-visible
 * fields, which DownloadItemHolder copies. The root FrameLayout stacks a check box at the left,
 * the content row across the full width, and a 1px divider at the bottom. The content row is the
 * cover, a weighted column of five single-line texts, and a 48dp more button. The nested CoverView
 * paints its corner tag and play mark over the image in onDraw.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.tools.Util;

/**
 * The row of the download lists, built in code: the check box (cb_download, shown in manage
 * mode) under the content (ll_download_content: cover, title, author, info and status lines,
 * more button), and a divider at the bottom.
 */
public class DownloadItemLayout extends FrameLayout {

    /** A cover that can carry a corner tag (1 album, 2 audio book) and a play mark. */
    public static class CoverView extends ImageView {
        /**
         * One paint serves the tag box, the tag text, the circle and the triangle, so each step
         * sets its color before drawing.
         */
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int mTag;
        private boolean mNeedVoice;

        public CoverView(Context context) {
            super(context);
            setScaleType(ScaleType.CENTER_CROP);
        }

        public void setCoverTag(int tag) {
            mTag = tag;
            invalidate();
        }

        public void setNeedVoice(boolean needVoice) {
            mNeedVoice = needVoice;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mTag == 1 || mTag == 2) {
                String tag = getResources().getString(mTag == 1 ? R.string.download_tag_album : R.string.download_tag_audio);
                // The tag scales with the view: a 180px-high cover gives 30px text, a red box 36px
                // tall and as wide as the text plus 8, with the text drawn at x 4 and its baseline
                // at y 30.
                mPaint.setTextSize(getHeight() / 6f);
                mPaint.setColor(getResources().getColor(R.color.theme_red_font_color));
                canvas.drawRect(0, 0, mPaint.measureText(tag) + 8, mPaint.getTextSize() + 6, mPaint);
                mPaint.setColor(Color.WHITE);
                canvas.drawText(tag, 4, mPaint.getTextSize(), mPaint);
            }
            if (mNeedVoice) {
                // The play mark is a translucent black circle whose radius is a sixth of the
                // width, inset 4px from the bottom-right corner, with a white right-pointing
                // triangle inside; e.g. a width of 135 gives radius 22.5 and center x 108.5.
                float r = getWidth() / 6f;
                float cx = getWidth() - r - 4;
                float cy = getHeight() - r - 4;
                mPaint.setColor(0x99000000);
                canvas.drawCircle(cx, cy, r, mPaint);
                Path play = new Path();
                play.moveTo(cx - r / 3, cy - r / 2);
                play.lineTo(cx + r / 2, cy);
                play.lineTo(cx - r / 3, cy + r / 2);
                play.close();
                mPaint.setColor(Color.WHITE);
                canvas.drawPath(play, mPaint);
            }
        }
    }

    final ThreeStateCheckBox checkBox;
    final LinearLayout contentLayout;
    final CoverView coverView;
    final TextView titleView;
    final TextView authorView;
    final TextView infoView;
    final TextView statusView;
    final TextView trialView;
    final ImageView moreView;
    final View dividerView;

    public DownloadItemLayout(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int dip16 = Util.dipToPixel(context, 16);
        checkBox = new ThreeStateCheckBox(context);
        checkBox.setId(R.id.cb_download);
        // Starts hidden. The content row covers the same left area, which is why
        // DownloadItemHolder keeps multiModeOffset as the check box's room.
        checkBox.setVisibility(GONE);
        LayoutParams boxParams = new LayoutParams(Util.dipToPixel(context, 24), Util.dipToPixel(context, 24), Gravity.LEFT | Gravity.CENTER_VERTICAL);
        boxParams.leftMargin = dip16;
        addView(checkBox, boxParams);

        contentLayout = new LinearLayout(context);
        contentLayout.setId(R.id.ll_download_content);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Top and bottom padding are half of 16dp; there is no right padding, so the more button
        // reaches the end.
        contentLayout.setPadding(dip16, dip16 / 2, 0, dip16 / 2);
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        coverView = new CoverView(context);
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(Util.dipToPixel(context, 45), Util.dipToPixel(context, 60));
        coverParams.rightMargin = dip16 / 2;
        contentLayout.addView(coverView, coverParams);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 gives the text column whatever the cover and the more button
        // leave.
        contentLayout.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        titleView = addText(texts, 15, R.color.color_222222);
        authorView = addText(texts, 12, R.color.color_common_text_secondary);
        infoView = addText(texts, 12, R.color.color_common_text_secondary);
        statusView = addText(texts, 12, R.color.theme_red_font_color);
        trialView = addText(texts, 12, R.color.theme_red_font_color);
        moreView = new ImageView(context);
        moreView.setImageResource(android.R.drawable.ic_menu_more);
        moreView.setScaleType(ImageView.ScaleType.CENTER);
        contentLayout.addView(moreView, new LinearLayout.LayoutParams(Util.dipToPixel(context, 48), Util.dipToPixel(context, 48)));

        dividerView = new View(context);
        dividerView.setBackgroundColor(0xFFEEEEEE);
        // Added last, so it draws over the content along the bottom edge.
        addView(dividerView, new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
    }

    /**
     * Text sizes are in dp, not sp, so they ignore the user's font scale; the call order fixes the
     * top-to-bottom order title, author, info, status, trial.
     */
    private static TextView addText(LinearLayout parent, int sizeDip, int colorId) {
        TextView text = new TextView(parent.getContext());
        text.setSingleLine();
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDip);
        text.setTextColor(parent.getResources().getColor(colorId));
        parent.addView(text);
        return text;
    }
}

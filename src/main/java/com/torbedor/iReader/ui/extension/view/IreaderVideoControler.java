/*
 * Builds a horizontal row in code on a translucent black background: play button, played-time
 * text, a seek bar taking the remaining width, duration text, then a zoom button. The buttons and
 * seek bar are public fields, so the owner attaches their listeners. The setters only push text
 * and progress into the child views. The full-screen flag is stored for the owner and changes
 * nothing here.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.tools.Util;

/**
 * Control bar of a book video: play, played time, seek bar, duration, full screen.
 */
public class IreaderVideoControler extends LinearLayout {
    public ImageView videoPlayButton;
    public SeekBar videoSeekbar;
    public ImageView videoFixButton;
    private TextView mPlayedTime;
    private TextView mDurationTime;
    private boolean mIsFull;

    public IreaderVideoControler(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        // Alpha 0x99 out of 0xFF gives about 60 percent opaque black.
        setBackgroundColor(0x99000000);
        // Both buttons are square, 40 dp converted to pixels by Util.dipToPixel2.
        int size = Util.dipToPixel2(40);
        videoPlayButton = new ImageView(context);
        videoPlayButton.setImageResource(R.drawable.book_video_controler_play);
        addView(videoPlayButton, new LayoutParams(size, size));
        mPlayedTime = new TextView(context);
        mPlayedTime.setTextColor(Color.WHITE);
        addView(mPlayedTime);
        videoSeekbar = new SeekBar(context);
        // Width 0 with weight 1 gives the seek bar all the space left after the fixed-size buttons
        // and the wrap-content texts.
        addView(videoSeekbar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mDurationTime = new TextView(context);
        mDurationTime.setTextColor(Color.WHITE);
        addView(mDurationTime);
        videoFixButton = new ImageView(context);
        videoFixButton.setImageResource(android.R.drawable.ic_menu_zoom);
        addView(videoFixButton, new LayoutParams(size, size));
    }

    public void setPlayedTime(String time) {
        mPlayedTime.setText(time);
    }

    public void setDurationTime(String time) {
        mDurationTime.setText(time);
    }

    public void setProgress(int progress) {
        videoSeekbar.setProgress(progress);
    }

    public void setIsFull(boolean isFull) {
        // Only recorded; the layout does not change here, so the caller keeps this in step with
        // the real screen mode.
        mIsFull = isFull;
    }

    public boolean getIsFull() {
        return mIsFull;
    }
}

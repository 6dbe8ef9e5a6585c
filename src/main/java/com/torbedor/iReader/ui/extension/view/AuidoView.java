/*
 * Horizontal audio bar for a book page with two 40dp image views, play/pause and stop. Both are
 * public fields for the owning code to wire up.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torbedor.iReader.R;
import com.torbedor.iReader.tools.Util;

/**
 * Audio bar of a book page: play/pause and stop.
 */
public class AuidoView extends LinearLayout {
    public ImageView mPlayView;
    public ImageView mStopView;

    public AuidoView(Context context) {
        super(context);
        int size = Util.dipToPixel2(40);
        mPlayView = new ImageView(context);
        // Play uses its picture as the background while stop uses it as the image source, so code
        // that swaps the play state must change the background.
        mPlayView.setBackgroundResource(R.drawable.book_view_audio_pause);
        addView(mPlayView, new LayoutParams(size, size));
        mStopView = new ImageView(context);
        mStopView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        addView(mStopView, new LayoutParams(size, size));
    }
}

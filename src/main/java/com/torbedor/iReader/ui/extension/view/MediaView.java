/*
 * Remembers the MediaPlayer passed to the prepared callback so the video's own pixel size can be
 * read. It also lets the caller fix the surface size and reports every setVisibility call to a
 * show/hide listener. Sizes read before preparation return 0.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * Video of a book page, with the video's own size and show/hide callbacks.
 */
public class MediaView extends VideoView {
    private MediaPlayer mPlayer;
    private VideoShowHideListener mShowHideListener;

    public interface VideoShowHideListener {
        void onShow();

        void onHide();
    }

    public MediaView(Context context) {
        super(context);
    }

    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        // The caller's listener is wrapped so the player is stored before it runs; with a null
        // listener the player is still stored.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPlayer = mp;
                if (listener != null) {
                    listener.onPrepared(mp);
                }
            }
        });
    }

    public int getVideoWidth() {
        return mPlayer == null ? 0 : mPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mPlayer == null ? 0 : mPlayer.getVideoHeight();
    }

    public void setVideoScale(int width, int height) {
        // Fixing the holder size sets the surface buffer size; requestLayout makes the view
        // measure again.
        getHolder().setFixedSize(width, height);
        requestLayout();
    }

    public void setVideoShowHideListener(VideoShowHideListener listener) {
        mShowHideListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Every value other than VISIBLE counts as hidden. The listener fires on each call, even
        // when visibility does not change.
        if (mShowHideListener != null) {
            if (visibility == VISIBLE) {
                mShowHideListener.onShow();
            } else {
                mShowHideListener.onHide();
            }
        }
    }
}

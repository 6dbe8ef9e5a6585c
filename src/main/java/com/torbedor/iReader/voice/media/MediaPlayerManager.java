/*
 * Holds one shared MediaPlayer behind synchronized methods: stop halts it only while it is
 * playing, and release frees it.
 */
package com.torbedor.iReader.voice.media;

import android.media.MediaPlayer;

/** The one media player of the audio books. */
public class MediaPlayerManager {

    private static final MediaPlayerManager sInstance = new MediaPlayerManager();
    private MediaPlayer mPlayer;

    public static MediaPlayerManager getInstance() {
        return sInstance;
    }

    public synchronized void stop() {
        if (mPlayer != null && mPlayer.isPlaying()) mPlayer.stop();
    }

    public synchronized void release() {
        if (mPlayer != null) mPlayer.release();
        // Nulled so later stop or release calls skip the released player.
        mPlayer = null;
    }
}

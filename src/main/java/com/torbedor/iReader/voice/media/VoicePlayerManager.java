package com.torbedor.iReader.voice.media;

/** Controls audio book playback for the screens. */
public class VoicePlayerManager {

    private static final VoicePlayerManager sInstance = new VoicePlayerManager();

    public static VoicePlayerManager getInstance() {
        return sInstance;
    }

    public void stop() {
        MediaPlayerManager.getInstance().stop();
    }
}

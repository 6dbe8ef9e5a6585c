/*
 * A process-wide registry of player listeners, reached through getInstance; each listener is held
 * once and removed by equality.
 */
package com.torbedor.iReader.voice.media;

import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the registered listeners what the audio book player does. */
public class VoiceMediaManager {

    private static final VoiceMediaManager sInstance = new VoiceMediaManager();
    /**
     * Copy-on-write list: each add or remove copies the array, and iterators see a fixed snapshot.
     */
    private final CopyOnWriteArrayList<VoiceMediaListener> mListeners = new CopyOnWriteArrayList<VoiceMediaListener>();

    public static VoiceMediaManager getInstance() {
        return sInstance;
    }

    public void addListener(VoiceMediaListener listener) {
        // The contains check keeps a listener from being registered twice.
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeListener(VoiceMediaListener listener) {
        mListeners.remove(listener);
    }
}

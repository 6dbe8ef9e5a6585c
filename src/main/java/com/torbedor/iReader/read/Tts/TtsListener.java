/*
 * Callbacks for text-to-speech events: status, panel shown or hidden, playback started or stopped,
 * mode and timeout.
 */
package com.torbedor.iReader.read.Tts;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

public interface TtsListener {
    void onTtsStatusChanged(TTSStatus status);

    void onTtsShow();

    void onTtsHide();

    void onTtsPlayStarted();

    void onTtsPlayStopped();

    void onTtsModeChanged(int mode);

    void onTtsTimeout(int timeout);
}

/*
 * Callbacks a text-to-speech panel sends when the user acts on it; only the mode change returns a
 * result.
 */
package com.torbedor.iReader.ui.extension.view.listener;

public interface ListenerTTS {
    void onReadToTing();

    void onExit();

    void onChangeVoice(int mode, String voice, String modeName);

    void onChangeSpeed(int value);

    boolean onChangeMode(int value, String name);

    void onShowTimeout();
}

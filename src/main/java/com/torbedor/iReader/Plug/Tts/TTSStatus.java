/*
 * Playback state of text-to-speech: stopped, playing or paused.
 */
package com.torbedor.iReader.Plug.Tts;

public enum TTSStatus {
    Stop, Play, Pause
}

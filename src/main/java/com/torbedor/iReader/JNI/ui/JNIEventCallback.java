package com.torbedor.iReader.JNI.ui;

/**
 * Marks the receiver of the engine's events. The engine hands them to it as handler messages when
 * it also implements android.os.Handler.Callback.
 */
public interface JNIEventCallback {
}

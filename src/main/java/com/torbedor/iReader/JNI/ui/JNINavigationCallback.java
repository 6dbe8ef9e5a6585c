/*
 * A single-method listener with no arguments for successful navigation.
 */
package com.torbedor.iReader.JNI.ui;

public interface JNINavigationCallback {
    void onNavigationSuccess();
}

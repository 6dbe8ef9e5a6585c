/*
 * A callback with start and end notifications and an integer percent for page division progress.
 */
package com.torbedor.iReader.JNI.engine;

public interface JNIDividePageCallback {
    void onStart();

    void onEnd();

    void onChange(int percent);
}

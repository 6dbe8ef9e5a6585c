/*
 * Callback told whether night mode is now on.
 */
package com.torbedor.iReader.View.box.listener;

public interface NightModeListener {
    void onNightModeChanged(boolean isNight);
}

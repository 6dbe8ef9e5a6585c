/*
 * Callback for brightness changes and for the night and system switches.
 */
package com.torbedor.iReader.ui.window;

public interface ListenerBright {
    void onChangeBright(float bright);

    void onSwitchNight(boolean isNight);

    void onSwitchSys(boolean isSys);
}

/*
 * Callback given a window's id when that window opens or closes.
 */
package com.torbedor.iReader.ui.window;

public interface ListenerWindowStatus {
    void onOpened(int windowId);

    void onClosed(int windowId);
}

/*
 * Callback for stopping auto scroll and for each speed change of it.
 */
package com.torbedor.iReader.ui.window;

public interface ListenerAutoScroll {
    void changeScrollStatus(boolean isStart);

    void changeSpeed(int progress, int action);
}

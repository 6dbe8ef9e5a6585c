/*
 * Callback for a bar item click: the bar's id, the item's tag and a position.
 */
package com.torbedor.iReader.ui.window;

public interface ListenerMenuBar {
    void onMenuBar(int tag, int item, int x, int y);
}

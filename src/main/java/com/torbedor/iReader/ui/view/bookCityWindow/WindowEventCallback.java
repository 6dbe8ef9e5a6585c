/*
 * Receives a window's numbered events: load, shown, closing and closed.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

public interface WindowEventCallback {
    void onWindowEvent(int event);
}

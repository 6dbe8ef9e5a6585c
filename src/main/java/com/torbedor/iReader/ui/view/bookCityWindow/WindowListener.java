/*
 * Receives the JSON window messages sent as action 2 or by a repeated order.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

public interface WindowListener {
    void onWindowMessage(String json);
}

/*
 * Receives a window web view's events as a type code and a payload.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

public interface WebEventCallback {
    void onWebEvent(WindowWebView webView, int type, Object obj);
}

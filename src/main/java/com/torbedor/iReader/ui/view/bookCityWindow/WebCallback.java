/*
 * Receives the JSON of a page's request to open a page.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

public interface WebCallback {
    void onWebCallback(String json);
}

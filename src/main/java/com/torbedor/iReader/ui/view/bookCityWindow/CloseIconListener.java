/*
 * Callback for taps on a window's close label or outside its panel.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

public interface CloseIconListener {
    void onCloseIconClick();
}

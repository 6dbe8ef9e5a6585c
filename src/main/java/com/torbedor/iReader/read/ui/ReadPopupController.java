package com.torbedor.iReader.read.ui;

import android.widget.PopupWindow;

/**
 * Popup of the ad shown over the reading page. Ads show none, so none is ever made.
 */
public class ReadPopupController extends PopupWindow {

    public void dismissImmediately() {
        setAnimationStyle(0);
        dismiss();
    }

    /** Moves the popup down by offsetY. */
    public void updatePosition(int offsetY) {
        if (isShowing()) {
            update(0, offsetY, -1, -1);
        }
    }
}

/*
 * Static shortcuts that hand a message or a string resource to APP.showToast.
 */
package com.torbedor.iReader.ui.view.widget;

import com.torbedor.iReader.app.APP;

public class ToastHelper {

    public static void show(String msg) {
        APP.showToast(msg);
    }

    public static void show(int resId) {
        APP.showToast(resId);
    }
}

package com.torbedor.iReader.ui.view;

import android.content.Context;

import com.torbedor.iReader.online.ui.CustomWebView;

/**
 * The web view of a page that scrolls inside a pull-to-refresh layout (CustomWebView scrolls
 * nested already).
 */
public class CustomNestWebView extends CustomWebView {
    public CustomNestWebView(Context context, boolean enableJavascriptInterface) {
        super(context, enableJavascriptInterface);
    }
}

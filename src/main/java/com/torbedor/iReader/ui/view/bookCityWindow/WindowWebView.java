package com.torbedor.iReader.ui.view.bookCityWindow;

import android.content.Context;

import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.online.ui.OnWebViewEventListener;

/**
 * The page of a book city window. Its listener hears 1 when the page has loaded and 2 with the
 * page's title; the window holding it hears the load too.
 */
public class WindowWebView extends CustomWebView {
    private WebEventCallback mCallback;
    Runnable mOnLoaded;

    public WindowWebView(Context context) {
        super(context);
        init(new OnWebViewEventListener() {
            @Override
            public void onWebViewEvent(CustomWebView webView, int code, Object result) {
                if (code == 6 && mOnLoaded != null) {
                    mOnLoaded.run();
                }
                if (mCallback != null && (code == 6 || code == 4)) {
                    mCallback.onWebEvent(WindowWebView.this, code == 6 ? 1 : 2, result);
                }
            }
        });
    }

    public void setmIWbViewProgListener(WebEventCallback callback) {
        mCallback = callback;
    }
}

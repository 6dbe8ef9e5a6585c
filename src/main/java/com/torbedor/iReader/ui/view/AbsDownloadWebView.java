package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 向网页通知书籍下载状态的WebView
 */
public abstract class AbsDownloadWebView extends WebView {

    private static final long DOWNLOAD_NOTIFY_INTERVAL = 1000;

    private boolean mDownloadJSRegistered;
    private boolean mRegistOnResume;

    private Runnable mNotifyDownload = new Runnable() {
        @Override
        public void run() {
            if (mDownloadJSRegistered) {
                loadUrl("javascript:refreshDownloadStatus()");
                postDelayed(this, DOWNLOAD_NOTIFY_INTERVAL);
            }
        }
    };

    public AbsDownloadWebView(Context context) {
        super(context);
    }

    public AbsDownloadWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 网页注册后，定时通知网页刷新书籍下载状态
     */
    public void registerDownloadBookJS(boolean register) {
        mDownloadJSRegistered = register;
        removeCallbacks(mNotifyDownload);
        if (register) {
            postDelayed(mNotifyDownload, DOWNLOAD_NOTIFY_INTERVAL);
        }
    }

    public void unregisterDownloadJS() {
        registerDownloadBookJS(false);
    }

    /**
     * 网页要求页面恢复时回调 onResume()
     */
    public void setRegistOnResume(boolean onResume) {
        mRegistOnResume = onResume;
    }

    public void onPageResume() {
        if (mRegistOnResume) {
            loadUrl("javascript:onResume()");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNotifyDownload);
        super.onDetachedFromWindow();
    }
}

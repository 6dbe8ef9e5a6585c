/*
 * Passes the results of a share started by a web page back to that page's script. It keeps the
 * base failure toast, then posts a javascript: URL to the web view's thread. The page's
 * shareStatus function receives the result code and the lowercase platform name.
 */
package com.torbedor.iReader.Platform.Share;

import com.torbedor.iReader.ui.view.AbsDownloadWebView;

/**
 * 网页发起的分享，结果回传给网页
 */
public class ShareStatusCallback extends ShareStatus {

    private AbsDownloadWebView mWebView;

    public ShareStatusCallback(AbsDownloadWebView webView) {
        mWebView = webView;
    }

    @Override
    public void onShareStatus(final ShareEnum type, final int status) {
        super.onShareStatus(type, status);
        if (mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // A successful WEIBO share loads javascript:shareStatus(0,'weibo').
                    mWebView.loadUrl("javascript:shareStatus(" + status + ",'" + String.valueOf(type).toLowerCase() + "')");
                }
            });
        }
    }
}

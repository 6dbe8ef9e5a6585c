/*
 * A WebView that pages can register with to receive download-status pushes. Once registered, it
 * calls the page's refreshDownloadStatus() once per interval until unregistered or detached from
 * its window. It also stores a page's request to have onResume() called when the host resumes, and
 * an ApkMethod describing the page's apk callback. This class only stores and returns the
 * ApkMethod.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * 向网页通知书籍下载状态的WebView
 */
public abstract class AbsDownloadWebView extends WebView {

    private static final long DOWNLOAD_NOTIFY_INTERVAL = 1000;

    private boolean mDownloadJSRegistered;
    private boolean mRegistOnResume;
    private ApkMethod mApkMethod;

    /** A page's wish to hear of apk downloads: its callback, for one package or (empty) all. */
    public static class ApkMethod {
        public String callbackName;
        public String packageName;

        public void parse(JSONObject json) {
            callbackName = json.optString("Callback");
            // optString returns an empty string for missing keys, so absent fields read as empty
            // rather than null.
            packageName = json.optString("PackageName");
        }

        public boolean isActive() {
            // Active only when a callback name was given. An empty package name still counts as
            // active.
            return !TextUtils.isEmpty(callbackName);
        }
    }

    private Runnable mNotifyDownload = new Runnable() {
        @Override
        public void run() {
            // Checked on every tick, so clearing the flag ends the loop even if a tick is already
            // queued.
            if (mDownloadJSRegistered) {
                loadUrl("javascript:refreshDownloadStatus()");
                // Reposts itself, giving one page call per interval while registered.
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
        // Removing any queued tick first keeps repeated registrations from running two loops at
        // once.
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

    public void registerApkMethod(ApkMethod method) {
        mApkMethod = method;
    }

    public ApkMethod getRegisterApkMethod() {
        return mApkMethod;
    }

    public boolean isRegistOnResume() {
        return mRegistOnResume;
    }

    public void onPageResume() {
        if (mRegistOnResume) {
            loadUrl("javascript:onResume()");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the repeating tick so it does not keep posting on a view that left its window.
        removeCallbacks(mNotifyDownload);
        super.onDetachedFromWindow();
    }
}

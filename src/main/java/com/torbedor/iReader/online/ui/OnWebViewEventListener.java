package com.torbedor.iReader.online.ui;

/**
 * WebView事件：0 加载出错，1 开始加载，2 加载资源，3 加载结束，4 标题，6 加载成功，7 进度，8 页内跳转
 */
public interface OnWebViewEventListener {
    void onWebViewEvent(CustomWebView webView, int code, Object result);
}

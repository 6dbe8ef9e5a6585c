/*
 * Routes an in-app link intent raised from a web view. A url query parameter is either loaded in
 * place or opened as a new online page. Any other link is sent as a VIEW intent limited to this
 * app's package.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.CustomWebView;

/**
 * 处理网页中的应用内链接：带url参数时打开该地址，否则交给能处理该链接的页面
 */
public class IntentRouter {

    public static void route(CustomWebView webView, Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        // Prefers the web view's own activity and falls back to the app's current activity, which
        // may be null.
        Activity activity = webView.getContext() instanceof Activity ? (Activity) webView.getContext() : APP.getCurrActivity();
        // Opaque URIs cannot be queried, so they skip straight to the intent path.
        String url = uri.isHierarchical() ? uri.getQueryParameter("url") : null;
        if (!TextUtils.isEmpty(url)) {
            // Only window=current loads into this web view; any other value, or none, opens a new
            // online page.
            if ("current".equals(uri.getQueryParameter("window"))) {
                webView.loadUrl(url);
            } else {
                UrlRouter.openUrl(activity, url);
            }
            return;
        }
        // Limiting the intent to this app's package leaves only the app's own activities eligible.
        // resolveActivity avoids starting an intent that nothing handles.
        intent.setAction(Intent.ACTION_VIEW);
        intent.setPackage(APP.getPackageName());
        if (activity != null && intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}

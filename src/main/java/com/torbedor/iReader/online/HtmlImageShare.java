/*
 * The capture runs in two steps on the given web view's UI thread. startCapture loads the JSON's
 * url, and shareCaptured then snapshots the view and opens a share dialog. The JSON fields the
 * share message uses are read with optString, so a missing key gives an empty string.
 */
package com.torbedor.iReader.online;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.torbedor.iReader.Platform.Share.MessageReqImage;
import com.torbedor.iReader.Platform.Share.UIShare;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import org.json.JSONObject;

/**
 * 网页生成的图片分享：截图WebView内容，保存后打开分享面板
 */
public class HtmlImageShare {

    private JSONObject mData;
    private AbsDownloadWebView mWebView;

    public HtmlImageShare(JSONObject data, AbsDownloadWebView webView) {
        mData = data;
        mWebView = webView;
    }

    /**
     * 在截图WebView中加载生成图片的网页，网页就绪后会调用readyCapture
     */
    public void startCapture() {
        // post defers the load to the view's UI thread, whichever thread calls startCapture.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(mData.optString("url"));
            }
        });
    }

    public void shareCaptured() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // If the snapshot fails, the method returns and nothing is saved or shown.
                Bitmap bitmap = BitmapUtil.captureView(mWebView);
                if (bitmap == null) {
                    return;
                }
                // The millisecond timestamp keeps successive captures from overwriting each
                // other's file in the cache directory.
                String path = PATH.getCacheDir() + "html_share_" + System.currentTimeMillis() + ".jpg";
                // The file is saved before the dialog is built, because the share message carries
                // its path.
                BitmapUtil.saveBitmap(bitmap, path);
                // If the web view sits on a non-activity context, the dialog falls back to APP's
                // current activity.
                Activity activity = mWebView.getContext() instanceof Activity ? (Activity) mWebView.getContext() : APP.getCurrActivity();
                // The preview shows the same in-memory bitmap that was saved.
                ImageView preview = new ImageView(activity);
                preview.setImageBitmap(bitmap);
                UIShare dialog = new UIShare(activity);
                // Arguments come in the order title, content, an empty string, pos, type, the
                // saved path, then linkUrl.
                dialog.setShareData(preview, new MessageReqImage(mData.optString("title"), mData.optString("content"), "",
                        mData.optString("pos"), mData.optString("type"), path, mData.optString("linkUrl")));
                dialog.show();
            }
        });
    }
}

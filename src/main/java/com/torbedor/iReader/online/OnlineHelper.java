package com.torbedor.iReader.online;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.torbedor.iReader.app.HandlerMessageHelper;

/**
 * Message helper of the online pages: APP's toast, dialog and progress messages are shown on the
 * context, the rest go to the callback.
 */
public class OnlineHelper<T> extends HandlerMessageHelper<T> {

    /** webView: the page the messages concern, null when there is none. */
    public OnlineHelper(Context context, WebView webView, T owner, Handler.Callback callback) {
        super(owner, context, callback);
    }

    /** The result a pay page's script gets for a failed payment: its code (-9000 cancelled, -9001 network, -8000 other). */
    public static String getPayResultJson(int code) {
        return "{\"code\":" + code + "}";
    }

    public static String getPayResultDefaultJson() {
        return getPayResultJson(-8000);
    }
}

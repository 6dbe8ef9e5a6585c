/*
 * Every openUrl and open overload funnels into start, which launches ActivityOnline with the url
 * plus rightStr, closeback and backfrom extras. The overloads without an activity use the app's
 * current activity. The open variants only forward to the matching openUrl. Values left out
 * default to an empty rightStr and false flags.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.tools.Util;

/**
 * 在新的在线页面（ActivityOnline）中打开地址
 */
public class UrlRouter {

    public static void openUrl(String url) {
        openUrl(APP.getCurrActivity(), url, "");
    }

    public static void openUrl(String url, String rightStr) {
        openUrl(APP.getCurrActivity(), url, rightStr);
    }

    public static void openUrl(Activity activity, String url) {
        openUrl(activity, url, "");
    }

    public static void openUrl(Activity activity, String url, boolean closeBack) {
        openUrl(activity, url, closeBack, false);
    }

    public static void openUrl(Activity activity, String url, String rightStr) {
        start(activity, url, rightStr, false, false);
    }

    /**
     * @param closeBack 关闭页面时退出应用
     * @param backFrom  关闭页面时只把任务退到后台
     */
    public static void openUrl(Activity activity, String url, boolean closeBack, boolean backFrom) {
        start(activity, url, "", closeBack, backFrom);
    }

    public static void open(String url, String rightStr) {
        openUrl(url, rightStr);
    }

    public static void open(Activity activity, String url) {
        openUrl(activity, url);
    }

    public static void open(Activity activity, String url, String rightStr) {
        openUrl(activity, url, rightStr);
    }

    public static void open(Activity activity, String url, boolean closeBack, boolean backFrom) {
        openUrl(activity, url, closeBack, backFrom);
    }

    private static void start(Activity activity, String url, String rightStr, boolean closeBack, boolean backFrom) {
        // A null or empty url starts nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Without an activity, the application context starts the page. A non-activity context
        // needs FLAG_ACTIVITY_NEW_TASK, and no transition animation is applied in that case.
        Context context = activity != null ? activity : APP.getAppContext();
        Intent intent = new Intent(context, ActivityOnline.class);
        intent.putExtra("url", url);
        intent.putExtra("rightStr", rightStr);
        intent.putExtra("closeback", closeBack);
        intent.putExtra("backfrom", backFrom);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        activity.startActivity(intent);
        // Called right after startActivity so that the left-push animation applies to the
        // transition just started.
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }
}

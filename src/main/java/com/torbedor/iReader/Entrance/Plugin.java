/*
 * Builds plugin page URLs from URL_CLIENT_PLUGIN with a pluginId parameter and opens them in a new
 * online page through UrlRouter. startFont also adds the caller's from code and, optionally, a
 * font name.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;

import com.torbedor.iReader.app.URL;

/**
 * 插件入口：打开插件的介绍与安装页
 */
public class Plugin {

    public static void startPluginPDF(Activity activity) {
        start(activity, "pluginwebdiff_pdf");
    }

    public static void startPluginDICT(Activity activity) {
        start(activity, "plugin_dict2");
    }

    /**
     * @param fontName 要定位的字体，为空时打开字体列表
     */
    public static void startFont(Activity activity, String fontName, int from) {
        String url = URL.appendURLParam(URL.URL_CLIENT_PLUGIN) + "&pluginId=font&from=" + from;
        // With from 3 and font "A", the URL ends in "&pluginId=font&from=3&font=A".
        UrlRouter.openUrl(activity, fontName == null ? url : url + "&font=" + fontName);
    }

    private static void start(Activity activity, String pluginId) {
        UrlRouter.openUrl(activity, URL.appendURLParam(URL.URL_CLIENT_PLUGIN) + "&pluginId=" + pluginId);
    }
}

package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;

import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PlatForm;

/**
 * What the shelf shows when a book needs a plugin that is not installed: the plugin's page, where
 * it can be installed.
 */
public class BookshelfNotice {

    public static void showPdfPluginTip() {
        Plugin.startPluginPDF(APP.getCurrActivity());
    }

    public static void showOfficePluginTip() {
        UrlRouter.openUrl(APP.getCurrActivity(), URL.appendURLParam(URL.URL_CLIENT_PLUGIN) + "&pluginId=plugin_office");
    }

    /** Opens the QR code scanner. */
    public static void startScan(Activity activity) {
        if (activity != null) {
            new PlatForm().startCaptureActivity(activity);
        }
    }
}

/*
 * Builds the arguments for a dynamic plugin's player fragment from a page's data, then starts the
 * fragment on the UI thread. Ids fall back from albumId to BookId and from audioId to ChapterId.
 */
package app.webdownload;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import org.json.JSONObject;

/**
 * 打开听书播放页
 */
public class TingLauncher {

    public static void launch(final Activity activity, AbsDownloadWebView webView, JSONObject data) {
        if (activity == null || data == null) {
            return;
        }
        final Bundle bundle = new Bundle();
        // With neither albumId nor BookId the id is 0; with neither audioId nor ChapterId it is
        // -1.
        bundle.putInt("albumId", data.optInt("albumId", data.optInt("BookId")));
        bundle.putInt("audioId", data.optInt("audioId", data.optInt("ChapterId", -1)));
        bundle.putInt("reqType", 26);
        bundle.putBoolean("isPlay", data.optBoolean("isPlay", true));
        // runOnUiThread runs the start at once when already on the UI thread, and posts it
        // otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DynamicPluginLauncher.startFragment(activity, DynamicPluginLauncher
                        .getPluginPath("pluginwebdiff_freebookstore") + "/ClubPlayerFragment", bundle);
            }
        });
    }
}

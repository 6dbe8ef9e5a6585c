package webdownload;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an "iReaderApp://" link: the rest of the link is the page of the app to get.
 */
public class WebDownloadHelper {

    public static void openAppLink(Activity activity, String link) {
        if (activity == null || link == null) {
            return;
        }
        String url = link.substring(link.indexOf("://") + 3);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.startsWith("http") ? url : "http://" + url)));
        } catch (Exception e) {
            // no browser
        }
    }
}

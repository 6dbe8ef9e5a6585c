/*
 * Asks the server for a patch offer, keeps the response body as the shared offer and announces it
 * with message 1111113. showUpdate shows the offer's desc in a dialog, and a confirm downloads the
 * apk to the cache, installs it and broadcasts the result and path to HotfixInstallReceiver.
 * onInstallSuccess clears both the offer and the path, while onInstallFailure clears only the
 * path, so the offer can be shown again.
 */
package com.torbedor.iReader.core.softUpdate;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

/**
 * Soft update: asks the server for a newer patch ({"code":0,"body":{"version":..,"url":..,
 * "desc":..}}), offers it, downloads it and installs it with tools.HotfixManager, whose result is
 * broadcast to HotfixInstallReceiver.
 */
public class HotfixManager {

    /**
     * Set only for code 0 with a non-empty url, and kept until an install succeeds.
     */
    private static JSONObject sOffer;
    private static String sInstallingPatchPath;

    /** An offer is announced to the bookshelf with message 1111113. */
    public static void checkUpdate() {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
                // Other events carry no response text, so a failed check leaves any earlier offer
                // in place.
                if (what != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) msg);
                    JSONObject body = json.optJSONObject("body");
                    // A missing code reads as -1, so that response is never taken as an offer.
                    if (json.optInt("code", -1) == 0 && body != null && body.optString("url").length() > 0) {
                        sOffer = body;
                        APP.sendEmptyMessage(1111113);
                    }
                } catch (Exception e) {
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_VERSION_UPDATE));
    }

    public static void load(Fragment host) {
        if (sOffer != null && host.getActivity() != null) {
            showUpdate(host.getActivity());
        }
    }

    public static void showUpdate(Activity activity) {
        // Captured so the dialog downloads the offer it showed, even if a later check replaces
        // sOffer.
        final JSONObject offer = sOffer;
        if (offer == null) {
            APP.showToast(R.string.svc_no_update);
            return;
        }
        APP.showDialog(APP.getString(R.string.update_tip), offer.optString("desc"), new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object obj) {
                if (which == 11) {
                    download(offer);
                }
            }
        }, null);
    }

    private static void download(JSONObject offer) {
        // Version "7" gives hotfix_7.apk in the cache dir; a missing version gives hotfix_.apk.
        final String path = FileDownloadConfig.getDownloadFullPath("hotfix_" + offer.optString("version") + ".apk");
        new FileDownload(offer.optString("url"), path) {
            @Override
            protected void onFinish() {
                // Set before installing, so getInstallingPatchPath already returns it while the
                // install runs and when the receiver acts.
                sInstallingPatchPath = path;
                boolean result = com.torbedor.iReader.tools.HotfixManager.installHotfix(APP.getAppContext(), path);
                // setPackage keeps the broadcast inside this app.
                APP.getAppContext().sendBroadcast(new Intent(HotfixInstallReceiver.installResultAction)
                        .setPackage(APP.getAppContext().getPackageName())
                        .putExtra(HotfixInstallReceiver.resultExtra, result)
                        .putExtra(HotfixInstallReceiver.filePathExtra, path));
            }
        }.start();
    }

    public static String getInstallingPatchPath() {
        return sInstallingPatchPath;
    }

    public static void onInstallSuccess() {
        sOffer = null;
        sInstallingPatchPath = null;
    }

    public static void onInstallFailure() {
        sInstallingPatchPath = null;
    }

    /** The temporary file a patch is downloaded to. */
    public static String getRelatedFilePath(String filePath) {
        // For example, a.apk maps to a.apk.tmp.
        return filePath + ".tmp";
    }
}

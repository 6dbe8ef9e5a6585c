/*
 * Listens for a broadcast that reports the result of installing a patch file and passes that
 * result on to HotfixManager. A success counts only when the reported path equals the path
 * HotfixManager says is being installed. A failure is reported whatever the path. For a non-empty
 * path it then updates the download records of that file and of its related file in
 * FileDownloadManager.
 */
package com.torbedor.iReader.core.softUpdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;

public class HotfixInstallReceiver extends BroadcastReceiver {
    /**
     * These are public static fields that are not final. Senders must use the same action and
     * extra keys, and reassigning them changes what this receiver matches.
     */
    public static String installResultAction = "install_result";
    public static String resultExtra = "result";
    public static String filePathExtra = "file_path";

    public HotfixInstallReceiver() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Calling equals on the field rather than on action means a broadcast with no action is
        // ignored instead of throwing.
        if (installResultAction.equals(action)) {
            String filePath = intent.getStringExtra(filePathExtra);
            // A missing result extra defaults to false and is handled as a failure.
            boolean result = intent.getBooleanExtra(resultExtra, false);
            if (result) {
                // A success for any other path, or for a null path, is ignored, so a late result
                // for an earlier patch does not mark the current one installed.
                if (filePath != null && filePath.equals(HotfixManager.getInstallingPatchPath())) {
                    HotfixManager.onInstallSuccess();
                }
            } else {
                HotfixManager.onInstallFailure();
            }

            // Runs after both success and failure, so the download records are adjusted whatever
            // the outcome.
            if (!TextUtils.isEmpty(filePath)) {
                // Move finished downloads of this file and its related file from status 5 back to 4
                FileDownloadInfor property = FileDownloadManager.getInstance().getProperty(filePath);
                if (property != null && property.mDownload_INFO != null) {
                    if (property.mDownload_INFO.downloadStatus == 5) {
                        property.mDownload_INFO.downloadStatus = 4;
                    }
                }

                // The related path comes from HotfixManager, and a lookup that finds no record, or
                // a record without download info, is skipped.
                property = FileDownloadManager.getInstance().getProperty(HotfixManager.getRelatedFilePath(filePath));
                if (property != null && property.mDownload_INFO != null) {
                    if (property.mDownload_INFO.downloadStatus == 5) {
                        property.mDownload_INFO.downloadStatus = 4;
                    }
                }
            }
        }
    }
}

/*
 * Starts or resumes an apk download through the shared FileDownloadManager, keyed by the file path
 * in the given download info, and pauses it by the same key. A task made here copies the type and
 * extension info from the given info, and when it finishes it passes its saved file to the
 * installer.
 */
package com.torbedor.iReader.fileDownload.apk;

import android.app.Activity;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.tools.AppInstallChecker;

/**
 * Downloads of apks offered by web pages, one per apk file; a finished one is handed to the
 * system installer.
 */
public class ApkDownloadManager {

    public static void download(Activity activity, FileDownloadInfor property) {
        // Looking the task up by file path means a second call for the same apk resumes the
        // existing task instead of adding a duplicate.
        FileDownload task = FileDownloadManager.getInstance().getTask(property.getFilePath());
        if (task == null) {
            task = new FileDownload(property.mDownload_INFO.downloadUrl, property.getFilePath()) {
                @Override
                protected void onFinish() {
                    AppInstallChecker.installApk(APP.getAppContext(), getDownloadInfo().filePathName);
                }
            };
            task.mProperty.mType = property.mType;
            task.mProperty.mFileInforExt = property.mFileInforExt;
            FileDownloadManager.getInstance().addTask(task);
        }
        task.start();
    }

    public static void pause(Activity activity, FileDownloadInfor property) {
        FileDownload task = FileDownloadManager.getInstance().getTask(property.getFilePath());
        if (task != null) {
            task.pause();
        }
    }
}

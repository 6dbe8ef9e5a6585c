/*
 * Runs one online backup and one online restore at a time, using one local zip path and one shared
 * callback. backup packs the config into that zip and hands it to an uploader, while restore gives
 * the same path to a downloader as its target. Each run sets its running flag, shows a cancellable
 * progress dialog and starts its worker. The shared listener then clears the flag, toasts the
 * outcome and deletes the zip. It also hides the dialog, unless the user has already cancelled it.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;

public class BackupRestoreManager
{
    /**
     * Created lazily by getInstance; the private constructor leaves that as the only way to obtain
     * one.
     */
    private static BackupRestoreManager instance;
    private BackupRestoreListener listener;
    private FileDownloadRestore restorer;
    private BackupUploader uploader;
    /**
     * Each kind of run is refused with a waiting toast while its flag is set, and only the
     * listener clears the flags; backup and restore are guarded independently.
     */
    private boolean backupRunning;
    private boolean restoreRunning;
    private String backupFilePath;
    /**
     * True while the progress dialog is up; cancelling the dialog clears it, so the listener does
     * not try to hide a dialog that is already gone.
     */
    private boolean progressShowing;
    
    public static BackupRestoreManager getInstance()
    {
        if (instance == null)
            instance = new BackupRestoreManager();
        return instance;
    }
    
    private BackupRestoreManager()
    {
        initListener();
        backupFilePath = PATH.getConfigZipFile_Baidu();
    }
    
    private void initListener()
    {
        listener = new BackupRestoreListener()
        {
            
            @Override
            public void onSuccess(BackupMode type)
            {
                switch (type)
                {
                    case BACKUP:
                        backupRunning = false;
                        APP.showToast(APP.getString(R.string.backup_success));
                        // The zip is only a transfer file, so every outcome of either kind removes
                        // it; backup and restore use the same path.
                        FILE.delete(backupFilePath);
                        break;
                    case RESTORE:
                        restoreRunning = false;
                        APP.showToast(APP.getString(R.string.restore_success));
                        FILE.delete(backupFilePath);
                        break;
                }
                if (progressShowing) 
                    APP.hideProgressDialog();
            }
            
            @Override
            public void onError(BackupMode type)
            {
                switch (type)
                {
                    case BACKUP:
                        backupRunning = false;
                        APP.showToast(APP.getString(R.string.backup_error));
                        FILE.delete(backupFilePath);
                        break;
                    case RESTORE:
                        restoreRunning = false;
                        APP.showToast(APP.getString(R.string.restore_error));
                        FILE.delete(backupFilePath);
                        break;
                }
                if (progressShowing) 
                    APP.hideProgressDialog();
            }
        };
    }
    
    public void backup(String url)
    {
        if (backupRunning)
        {
            APP.showToast(APP.getString(R.string.waiting_backup));
            return;
        }
        // If packing the config fails, no flag is set, so the user can retry straight away.
        boolean ret = ConfigMgr.getInstance().saveToZipFile(backupFilePath);
        if (!ret)
            APP.showToast(APP.getString(R.string.backup_data));
        else
        {
            backupRunning = true;
            uploader = new BackupUploader();
            uploader.init(backupFilePath, url, "localSet", true);
            uploader.setListener(listener);
            APP.showProgressDialog(APP.getString(R.string.online_back_up), new APP.CancelListener()
            {
                
                @Override
                public void onCancel(Object mode)
                {
                    progressShowing = false;
                }
            }, uploader.toString());
            // Set before the worker starts, so the listener knows to hide the dialog whenever it
            // reports.
            progressShowing = true;
            uploader.start();
        }
    }
    
    public void restore(String url)
    {
        if (restoreRunning)
        {
            APP.showToast(APP.getString(R.string.waiting_restore));
            return;
        }
        // Unlike backup there is no packing step; the zip path is the download target that the
        // listener deletes afterwards.
        restoreRunning = true;
        restorer = new FileDownloadRestore();
        restorer.init(url, backupFilePath, 0, true);
        restorer.setOnBackupRestoreEventListener(listener);
        APP.showProgressDialog(APP.getString(R.string.online_back_restore),
                new APP.CancelListener() {

                    @Override
                    public void onCancel(Object entity) {
                        progressShowing = false;
                    }
                }, restorer.toString());
        progressShowing = true;
        restorer.start();
    }
}

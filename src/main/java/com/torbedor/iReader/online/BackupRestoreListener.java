/*
 * Reports success or failure of a backup or restore run.
 */
package com.torbedor.iReader.online;

public interface BackupRestoreListener
{
    public void onSuccess(BackupMode mode);
    public void onError(BackupMode mode);
}

/*
 * Uploads a backup zip through the Upload base class and forwards its numeric events to an
 * optional BackupRestoreListener in BACKUP mode: event 5 becomes onSuccess, event 0 becomes
 * onError, and other events are ignored.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.core.download.Upload;
import com.torbedor.iReader.core.download.UploadListener;

/** 发送服务器 */
public class BackupUploader extends Upload
{

	private BackupRestoreListener listener;

	/** only this construct */
	public BackupUploader()
	{

	}

	@Override
	public void upload(String zipPathName, String toUrl, String postKey, boolean isDeleteFileAfterFinish)
	{
		super.upload(zipPathName, toUrl, postKey, isDeleteFileAfterFinish);
		// Installed after super.upload returns, and replaced on every call; events the base class
		// raises before this line are not forwarded by it.
		setUploadListener(new UploadListener()
		{

			@Override
			public void onEvent(int state, Object object)
			{
				switch (state)
				{
				case 5:
					if (listener != null)
					{
						listener.onSuccess(BackupMode.BACKUP);
					}
					break;
				case 0:
					if (listener != null)
					{
						listener.onError(BackupMode.BACKUP);
					}
					break;
				}
			}
		});
	}

	/** set listener for process state */
	public void setListener(BackupRestoreListener listener)
	{
		this.listener = listener;
	}

}

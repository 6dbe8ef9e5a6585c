/*
 * Downloads a backup zip through the Download base class and restores it. On finish, it unzips the
 * file into the shared-preferences directory, deletes the zip, reports RESTORE success and posts
 * app message 621. A failed unzip or a download error reports a RESTORE error instead.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.ZipUtil;

public class FileDownloadRestore extends Download
{
	private BackupRestoreListener mListener;
	private String mPath;

	/** 这里是仅有的 构造 */
	public FileDownloadRestore()
	{

	}

	@Override
	public void init(String path0, String path1, int pos, boolean temp)
	{
		/** URl 添加参数 */
		path0 = "" + URL.appendURLParam(path0);
		// Keeps the local zip path so onFinish can unzip and then delete it.
		mPath = path1;
		super.init(path0, path1, pos, temp);
	}

	@Override
	protected void onError()
	{
		super.onError();
		if (mListener != null)
		{
			mListener.onError(BackupMode.RESTORE);
		}
	}

	@Override
	protected void onFinish()
	{
		super.onFinish();
		ZipUtil mZip = new ZipUtil();
		boolean ret = mZip.unzipFile(mPath, PATH.getSharePrefsDir(), true);
		if (ret)
		{
			FILE.delete(mPath);
			if (mListener != null)
				mListener.onSuccess(BackupMode.RESTORE);
			APP.sendEmptyMessage(621);
		} else
		{
			if (mListener != null)
				mListener.onError(BackupMode.RESTORE);
		}

	}

	/** 设置 备份 恢复 监听器 */
	public void setOnBackupRestoreEventListener(BackupRestoreListener listener)
	{
		mListener = listener;
	}

}

package com.torbedor.iReader.core.download;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;
import com.torbedor.net.RecvProgress;

/**
 * Downloads one url to a file; subclasses hear of progress, the end and errors through
 * onProgress, onFinish and onError (called on the download thread).
 */
public class Download {

	protected DOWNLOAD_INFO mDownloadInfo;
	private boolean mTemp;
	private HttpChannel mChannel;

	/**
	 * pos is where an earlier attempt stopped; this download always starts from the beginning.
	 * With temp the file is written to filePathName + ".tmp" and renamed once complete.
	 */
	public void init(String url, String filePathName, int pos, boolean temp) {
		mDownloadInfo = new DOWNLOAD_INFO(url, filePathName);
		mTemp = temp;
	}

	public DOWNLOAD_INFO getDownloadInfo() {
		return mDownloadInfo;
	}

	private String getTargetPath() {
		return mTemp ? mDownloadInfo.filePathName + ".tmp" : mDownloadInfo.filePathName;
	}

	public synchronized void start() {
		if (mChannel != null) {
			mChannel.cancel();
		}
		mDownloadInfo.downloadStatus = 1;
		mChannel = new HttpChannel();
		mChannel.setOnHttpEventListener(new HttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel channel, int what, Object msg) {
				switch (what) {
				case 4:
					mDownloadInfo.fileTotalSize = (int) ((RecvProgress) msg).contentLength;
					mDownloadInfo.fileCurrSize = (int) ((RecvProgress) msg).recvLength;
					onProgress();
					break;
				case 7:
					if (mTemp) {
						FILE.rename(getTargetPath(), mDownloadInfo.filePathName);
					}
					mDownloadInfo.downloadStatus = 4;
					onFinish();
					break;
				case 0:
					mDownloadInfo.downloadStatus = 3;
					onError();
					break;
				}
			}
		});
		mChannel.getUrlFile(mDownloadInfo.downloadUrl, getTargetPath());
	}

	public synchronized void pause() {
		if (mChannel != null) {
			mChannel.cancel();
			mChannel = null;
		}
		if (mDownloadInfo.downloadStatus == 1) {
			mDownloadInfo.downloadStatus = 2;
		}
	}

	/** Ends the task: the request stops and a temporary file is removed. */
	public synchronized void finish() {
		pause();
		if (mTemp) {
			FILE.delete(getTargetPath());
		}
	}

	protected void onProgress() {
	}

	protected void onFinish() {
	}

	protected void onError() {
	}
}

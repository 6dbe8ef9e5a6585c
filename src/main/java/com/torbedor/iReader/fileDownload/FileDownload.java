/*
 * Sets up a download of url to filePathName and wraps its DOWNLOAD_INFO in mProperty, whose path
 * FileDownloadManager keys tasks by.
 */
package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.core.download.Download;

/**
 * A file download kept by FileDownloadManager.
 */
public class FileDownload extends Download {

	public FileDownloadInfor mProperty;

	public FileDownload(String url, String filePathName) {
		init(url, filePathName, 0, true);
		mProperty = new FileDownloadInfor(getDownloadInfo());
	}
}

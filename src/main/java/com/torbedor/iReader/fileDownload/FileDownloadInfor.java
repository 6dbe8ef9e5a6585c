package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

/**
 * What is known of one file download.
 */
public class FileDownloadInfor {
	public DOWNLOAD_INFO mDownload_INFO;

	public FileDownloadInfor(DOWNLOAD_INFO info) {
		mDownload_INFO = info;
	}
}

package com.torbedor.iReader.core.download;

import java.io.Serializable;

/**
 * State of one download. downloadStatus: 0 waiting, 1 running, 2 paused, 3 failed, 4 done,
 * 5 installed.
 */
public class DOWNLOAD_INFO implements Serializable {
	public String downloadUrl;
	public String filePathName;
	public int fileTotalSize;
	public int fileCurrSize;
	public int downloadStatus;

	public DOWNLOAD_INFO(String downloadUrl, String filePathName) {
		this.downloadUrl = downloadUrl;
		this.filePathName = filePathName;
	}
}

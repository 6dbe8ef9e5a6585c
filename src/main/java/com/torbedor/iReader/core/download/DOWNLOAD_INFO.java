package com.torbedor.iReader.core.download;

import com.torbedor.iReader.tools.Util;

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

	/** Done share, 0 to 1. */
	public double getDownloadProgress() {
		return createDownloadProgress(fileTotalSize, fileCurrSize);
	}

	/** Back to a download not begun. */
	public void reset() {
		fileCurrSize = 0;
		downloadStatus = 0;
	}

	public static double createDownloadProgress(int totalSize, int currSize) {
		return totalSize <= 0 ? 0 : Math.min(1, (double) currSize / totalSize);
	}

	/** E.g. "1.2M/3.5M". */
	public static String createProgressText(int totalSize, int currSize) {
		return Util.getFileSizeFormatStr(currSize) + "/" + Util.getFileSizeFormatStr(totalSize);
	}
}

package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.MD5;

public class FileDownloadConfig {

	/** Where a download named fileName (a plugin id, an apk name) is written. */
	public static String getDownloadFullPath(String fileName) {
		return PATH.getCacheDir() + fileName;
	}

	/** The directory a skin is unpacked to; it is named after the skin (see AbsTheme). */
	public static String getSkinUnzipDstPath(String skinName) {
		return PATH.getSkinDir() + skinName;
	}

	public static String getDownloadFullIconPath(String url) {
		return PATH.getCoverDir() + MD5.getMD5(url == null ? "" : url);
	}

	public static String getDownloadFullIconPathHashCode(String url) {
		return PATH.getCoverDir() + (url == null ? 0 : url.hashCode());
	}
}

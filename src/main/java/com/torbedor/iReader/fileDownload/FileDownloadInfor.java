package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

/**
 * What is known of one file download.
 */
public class FileDownloadInfor {
	public static final int TYPE_APK = 6;

	/** The package and version of a downloaded apk. */
	public static class FileInforExt {
		private final String mPackageName;
		private final int mVersionCode;

		public FileInforExt(String packageName, int versionCode) {
			mPackageName = packageName;
			mVersionCode = versionCode;
		}

		public String getPackageName() {
			return mPackageName;
		}

		public int getVersionCode() {
			return mVersionCode;
		}
	}

	public DOWNLOAD_INFO mDownload_INFO;
	/** What is downloaded (TYPE_APK an apk), whether it started without the user, and the apk's package. */
	public int mType;
	public boolean mAutoDownload;
	public FileInforExt mFileInforExt;
	/** The name the download is shown and kept under (a skin's name). */
	public String mShowName;

	public FileDownloadInfor(DOWNLOAD_INFO info) {
		mDownload_INFO = info;
	}

	public String getFilePath() {
		return mDownload_INFO.filePathName;
	}

	/**
	 * A download described by its catalogue entry; only the url, the target path and the shown
	 * name are kept.
	 */
	public FileDownloadInfor(int type, String downloadUrl, int fileType, String filePathName, String iconUrl, String name,
			String desc, String version, String author, String md5, double size, String showName, boolean autoInstall,
			String ext, String category, String extra) {
		mDownload_INFO = new DOWNLOAD_INFO(downloadUrl, filePathName);
		mShowName = showName;
	}
}

/*
 * Plain int codes for download states, held in fields such as DownloadInfo.mStatus.
 */
package com.torbedor.iReader.module.idriver.main.bean;

import com.android.internal.util.Predicate;

/**
 *文件下载状态
 *
 */
public class FileDownloadStatus {
	/**
	 * The codes run from -2 to 8 with no gaps; START and ERROR are the only negative values, and
	 * STOP is 0, the same as an unset int field, so a status nobody has written reads as STOP.
	 */
	public static final int STATUS_START = -2;
	public static final int STATUS_ERROR = -1;
	public static final int STATUS_STOP = 0;	
	public static final int STATUS_RUN = 1;
	public static final int STATUS_PAUSE = 2;
	public static final int STATUS_WAIT = 3;
	public static final int STATUS_FINISH = 4;
	public static final int STATUS_PROCESS = 5;
	public static final int STATUS_INSTALLED = 6;
	public static final int STATUS_UPDATE = 7;
	public static final int STATUS_LOADING_FEE = 8;

	/**
	 * The constructor sets no state; all codes are static constants.
	 */
	public FileDownloadStatus() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}

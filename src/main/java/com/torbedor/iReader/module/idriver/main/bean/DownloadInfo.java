/*
 * Mutable holder with public fields for one file's download path, status code, sizes and
 * percentage, all written and read directly by other code.
 */
package com.torbedor.iReader.module.idriver.main.bean;

import com.android.internal.util.Predicate;

/**
 * 文件下载信息（大小，百分比）
 */
public class DownloadInfo {
	public String mPath;
	
	/**
	 * Starts at FileDownloadStatus.STATUS_STOP, which is 0.
	 */
	public int    mStatus = FileDownloadStatus.STATUS_STOP;
	// 当前下载片段大小
	public int    mCurrSize;
	// 总大小
	public int    mTotalSize;
	public int	  mDownloadSize;
	public double mPercentage;

	public DownloadInfo() {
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

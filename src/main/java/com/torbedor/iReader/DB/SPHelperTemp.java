/*
 * A second SPHelper singleton backed by the separate file iReader_sp_temp; it inherits every typed
 * accessor.
 */
package com.torbedor.iReader.DB;

/**
 * 临时状态（计数、时间戳、一次性标记），与设置分开存放
 */
public class SPHelperTemp extends SPHelper {

	private static SPHelperTemp sInstance;

	private SPHelperTemp() {
		super("iReader_sp_temp");
	}

	public static synchronized SPHelperTemp getInstance() {
		if (sInstance == null) {
			sInstance = new SPHelperTemp();
		}
		return sInstance;
	}
}

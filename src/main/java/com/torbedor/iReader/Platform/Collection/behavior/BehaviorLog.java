/*
 * Appends behavior events to a local text log, with one file per calendar day. init must run
 * first: until it sets a log directory, append drops every event. Each record is one tab-separated
 * line holding the timestamp, user id, version, event id and params. Both methods are synchronized
 * on the class, so init and concurrent appends don't interleave.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 行为事件的本地日志，每天一个文件
 */
public class BehaviorLog {

	private static String mUserId = "";
	private static String mLogDir;
	private static String mVersion = "";

	public static synchronized void init(String userId, String logDir, String version) {
		mUserId = userId == null ? "" : userId;
		mLogDir = logDir;
		mVersion = version;
	}

	static synchronized void append(String eventId, String params) {
		if (mLogDir == null) return;
		Date now = new Date();
		String file = mLogDir + "behavior_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log";
		FileWriter writer = null;
		try {
			writer = new FileWriter(file, true);
			writer.write(now.getTime() + "\t" + mUserId + "\t" + mVersion + "\t" + eventId + "\t" + params + "\n");
		} catch (Exception e) {
		} finally {
			try {
				if (writer != null) writer.close();
			} catch (Exception e) {
			}
		}
	}
}

/*
 * Keeps a comma-separated list of completed feature task ids per user name in the temporary
 * preferences. addFeatureTask appends an id unless it is already listed. uploadTasks posts the
 * list, and on a reply with code 0 removeUploaded drops the posted part.
 */
package com.torbedor.iReader.task;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

/**
 * 功能任务：记下用户完成过的功能任务编号，汇报给服务器后清掉
 */
public class TaskMgr {

	private static final String KEY_TASKS = "feature_tasks_";
	private static TaskMgr sInstance;

	public static synchronized TaskMgr getInstance() {
		if (sInstance == null) {
			sInstance = new TaskMgr();
		}
		return sInstance;
	}

	public synchronized void addFeatureTask(int taskId) {
		String key = KEY_TASKS + Account.getInstance().getUserName();
		String tasks = SPHelperTemp.getInstance().getString(key, "");
		// Wrapping both sides in commas makes the match whole-id. With "12,30", id 3 tests
		// ",12,30," for ",3," and is added, while id 30 is found and skipped.
		if (("," + tasks + ",").contains("," + taskId + ",")) return;
		SPHelperTemp.getInstance().setString(key, tasks.length() == 0 ? String.valueOf(taskId) : tasks + "," + taskId);
	}

	public void uploadTasks() {
		uploadTasks(Account.getInstance().getUserName());
	}

	public void uploadTasks(final String userName) {
		final String key = KEY_TASKS + userName;
		final String tasks = SPHelperTemp.getInstance().getString(key, "");
		// Without a user name, or with an empty list, nothing is posted.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(tasks)) return;
		HttpChannel channel = new HttpChannel();
		channel.setOnHttpEventListener(new HttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
				if (what != 5 || msg == null) return;
				try {
					if (new JSONObject(msg.toString()).optInt("code", -1) == 0) {
						removeUploaded(key, tasks);
					}
				} catch (Exception e) {
				}
			}
		});
		channel.postData(URL.appendURLParam(URL.URL_ACCOUNT_TASK_REPORT), ("usr=" + userName + "&tasks=" + tasks).getBytes());
	}

	/**
	 * 汇报期间新加的任务留着
	 */
	private synchronized void removeUploaded(String key, String uploaded) {
		String now = SPHelperTemp.getInstance().getString(key, "");
		// Example: posted "4,7", stored now "4,7,9"; the prefix is cut to ",9" and the leading
		// comma removed, leaving "9". A stored list that no longer starts with the posted one is
		// kept whole.
		SPHelperTemp.getInstance().setString(key, now.startsWith(uploaded) ? now.substring(uploaded.length()).replaceFirst("^,", "") : now);
	}
}

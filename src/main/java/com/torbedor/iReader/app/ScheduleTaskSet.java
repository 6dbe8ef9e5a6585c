/*
 * Maps task names to integer intervals, parsed from and written back to a flat JSON object; the
 * LinkedHashMap keeps names in parse or first-set order, so toString writes them in that order.
 */
package com.torbedor.iReader.app;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 定时任务表：任务名到间隔（分钟），以JSON存储
 */
public class ScheduleTaskSet {

	private final LinkedHashMap<String, Integer> mTasks = new LinkedHashMap<String, Integer>();

	/**
	 * 解析失败返回null
	 */
	public static ScheduleTaskSet parse(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			ScheduleTaskSet set = new ScheduleTaskSet();
			for (Iterator<String> it = obj.keys(); it.hasNext();) {
				String name = it.next();
				// A value that cannot be read as an int throws here, which makes parse return null
				// for the whole set rather than skip that entry.
				set.mTasks.put(name, obj.getInt(name));
			}
			return set;
		} catch (Exception e) {
			return null;
		}
	}

	public boolean contains(String name) {
		return mTasks.containsKey(name);
	}

	public int getInterval(String name) {
		Integer interval = mTasks.get(name);
		// An unknown name reads as 0, the same as a task stored with 0; contains tells the two
		// apart.
		return interval == null ? 0 : interval;
	}

	public void setInterval(String name, int interval) {
		mTasks.put(name, interval);
	}

	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			for (Map.Entry<String, Integer> e : mTasks.entrySet()) {
				obj.put(e.getKey(), e.getValue());
			}
		} catch (Exception e) {
		}
		return obj.toString();
	}
}

/*
 * Times reading per scene. Each scene name maps to one shared instance held in a static map, and
 * start, stop, pause, resume and updateChapter open and close timed spans on it. When a span
 * closes, record adds its whole seconds to a single day total in the temporary preferences and
 * then reports the span as a realtime event carrying the instance's book fields. That day total is
 * shared by every scene and restarts from zero once the stored date is no longer today. Time
 * counts only after start; pause, stop and updateChapter settle the running span first.
 */
package com.torbedor.iReader.task;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 阅读（或听书）计时：每个场景一份，计时段结束时累加到当天阅读时长并上报
 */
public class ReadTaskManager {

	private static final String KEY_DATE = "read_time_date";
	private static final String KEY_SECONDS = "read_time_today";
	/**
	 * Entries are never removed, so each distinct scene string keeps one instance for the life of
	 * the process.
	 */
	private static final HashMap<String, ReadTaskManager> sScenes = new HashMap<String, ReadTaskManager>();

	private final String mScene;
	private String mBookId = "";
	private String mBookType = "";
	private String mSource = "";
	private String mChapterId = "";
	private String mFrom = "";
	private String mBookSource = "";
	/**
	 * start opens a span only while both mEnable and mActive are true, and turning either one off
	 * stops the current span.
	 */
	private boolean mEnable = true;
	private boolean mActive = true;
	private boolean mReading;
	private boolean mPaused;
	/**
	 * Zero means no open span. record clears it after settling, so a second record adds nothing
	 * until start, resume or updateChapter sets it again.
	 */
	private long mStartTime;

	private ReadTaskManager(String scene) {
		mScene = scene;
	}

	public static ReadTaskManager getInstance() {
		return forSceneName("read");
	}

	/**
	 * Despite being an instance method, it ignores this and returns the shared instance for the
	 * given scene.
	 */
	public ReadTaskManager forScene(String scene) {
		return forSceneName(scene);
	}

	private static synchronized ReadTaskManager forSceneName(String scene) {
		ReadTaskManager m = sScenes.get(scene);
		if (m == null) {
			m = new ReadTaskManager(scene);
			sScenes.put(scene, m);
		}
		return m;
	}

	public ReadTaskManager setBookId(String bookId) {
		mBookId = bookId;
		return this;
	}

	public ReadTaskManager setBookType(String bookType) {
		mBookType = bookType;
		return this;
	}

	public ReadTaskManager setBookSource(String bookSource) {
		mBookSource = bookSource;
		return this;
	}

	public ReadTaskManager setSource(String source) {
		mSource = source;
		return this;
	}

	public ReadTaskManager setChapterId(String chapterId) {
		mChapterId = chapterId;
		return this;
	}

	public ReadTaskManager withType(String type) {
		return setBookType(type);
	}

	public ReadTaskManager withBookId(String bookId) {
		return setBookId(bookId);
	}

	public ReadTaskManager withSource(String source) {
		return setSource(source);
	}

	/**
	 * @param from 本地或在线
	 */
	public ReadTaskManager withLocation(String from, String location) {
		mFrom = from;
		return setChapterId(location);
	}

	/**
	 * 立即上报一次阅读事件（不计时长）
	 */
	public void send() {
		report(0);
	}

	public synchronized void setEnable(boolean enable) {
		mEnable = enable;
		if (!enable) stop();
	}

	public synchronized void setActive(boolean active) {
		mActive = active;
		if (!active) stop();
	}

	public synchronized void setReading(boolean reading) {
		if (reading) {
			start();
		} else {
			stop();
		}
	}

	public synchronized void start() {
		if (!mEnable || !mActive) return;
		// A repeated start while reading keeps the first start time, so the running span is not
		// cut short.
		if (!mReading) {
			mReading = true;
			mPaused = false;
			mStartTime = System.currentTimeMillis();
		}
	}

	/**
	 * 回到阅读页时重新开始计时
	 */
	public synchronized void execute() {
		mActive = true;
		start();
	}

	public synchronized void startTask(String chapterId) {
		setChapterId(chapterId);
		start();
	}

	public synchronized void stop() {
		record();
		mReading = false;
	}

	public synchronized void cancel() {
		stop();
	}

	public synchronized void pause() {
		record();
		mPaused = true;
	}

	public synchronized void resume() {
		mPaused = false;
		// The clock restarts only while reading; resume without a prior start leaves mStartTime at
		// zero, and record then counts nothing.
		if (mReading) mStartTime = System.currentTimeMillis();
	}

	/**
	 * 章节变化时先结算上一章的时长
	 */
	public synchronized void updateChapter(String chapterId) {
		record();
		mChapterId = chapterId;
		if (mReading && !mPaused) mStartTime = System.currentTimeMillis();
	}

	/**
	 * 今天所有场景累计的阅读时长，秒
	 */
	public int getTodayReadingTime() {
		SPHelperTemp sp = SPHelperTemp.getInstance();
		return Util.isToday(sp.getInt(KEY_DATE, 0)) ? sp.getInt(KEY_SECONDS, 0) : 0;
	}

	private void record() {
		if (!mReading || mPaused || mStartTime == 0) return;
		// Example: a span from 10:00:00.000 to 10:00:01.900 gives 1900 / 1000 = 1 second. A span
		// under one second is neither stored nor reported, and its fraction is lost because
		// mStartTime is already zero.
		int seconds = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
		mStartTime = 0;
		if (seconds <= 0) return;
		// The class lock guards the read-add-write of the shared total, because the synchronized
		// methods of different scenes lock only their own instance.
		synchronized (ReadTaskManager.class) {
			SPHelperTemp sp = SPHelperTemp.getInstance();
			int total = getTodayReadingTime() + seconds;
			// The date is rewritten to today, so a total left from an earlier day is replaced
			// rather than added to (getTodayReadingTime returns 0 for it).
			sp.setInt(KEY_DATE, Util.getCurrDate());
			sp.setInt(KEY_SECONDS, total);
		}
		report(seconds);
	}

	private void report(int seconds) {
		// Any failure while building or sending the event is swallowed, so the timing methods do
		// not throw from here.
		try {
			JSONObject json = new JSONObject();
			json.put("scene", mScene);
			json.put("book_id", mBookId);
			json.put("book_type", mBookType);
			json.put("book_src", mBookSource);
			json.put("source", mSource);
			json.put("chapter_id", mChapterId);
			json.put("from", mFrom);
			json.put("duration", seconds);
			BEvent.event(BID.TOPIC_REALTIME, "read_time", json.toString(), false);
		} catch (Exception e) {
		}
	}
}

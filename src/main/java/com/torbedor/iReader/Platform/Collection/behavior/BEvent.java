/*
 * A static front end for behavior events. Each event is first recorded locally through record and
 * then handed to an uploader Runnable on one shared single-thread executor, so uploads run one at
 * a time in submission order. Events with a non-empty topic, and the session record, go to
 * UserCenterUploader; the rest go to RealtimeEventUploader. Failed realtime events are appended as
 * JSON lines to a file, and failed user center events are kept in memory. retryFailed resubmits
 * both kinds, and the file is used only after init has set the context.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.repair.RealtimeEventUploader;
import com.torbedor.iReader.Platform.Collection.behavior.repair.SessionEventUploader;
import com.torbedor.iReader.Platform.Collection.behavior.repair.TopicEvent;
import com.torbedor.iReader.Platform.Collection.behavior.repair.UploadUtils;
import com.torbedor.iReader.Platform.Collection.behavior.repair.UserCenterUploader;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import topic.BehaviorTopics;

/**
 * 行为事件：写入本地日志并交给上传器实时上报；带topic的事件和会话报给用户中心。上报失败的事件存在文件里，切到后台或上报客户端数据时重发。
 */
public class BEvent {

	/**
	 * The retry file in getFilesDir(). Each line is one JSON object with "id" and either "map" or
	 * "content".
	 */
	private static final String FAILED_FILE = "bevent_failed";
	/**
	 * One worker thread, so uploads never run in parallel, and a slow upload delays everything
	 * queued behind it.
	 */
	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Guarded by its own monitor; filled by postUcEvent and emptied by retryFailed.
	 */
	private static final List<TopicEvent> sPendingUcEvents = new ArrayList<TopicEvent>();
	/**
	 * Set by init. While it is null, failed events are not saved, the retry file is not read, and
	 * postClientData leaves out screen_size.
	 */
	private static Context mContext;
	private static boolean mDebug;

	public static void setDebugEnabled(boolean debug) {
		mDebug = debug;
	}

	public static void init(Application application) {
		mContext = application;
		UploadUtils.init(application);
	}

	public static Context getAppContext() {
		return mContext;
	}

	public static void event(String eventId) {
		// The cast selects the Map overload, which records a null map as ''.
		event(eventId, (Map<String, String>) null);
	}

	public static void event(String eventId, int value) {
		event(eventId, String.valueOf(value));
	}

	public static void event(String eventId, String value) {
		// Recorded before the upload is queued, so the local log keeps the event even if the
		// upload fails.
		record(eventId, value);
		submit(new RealtimeEventUploader(eventId, value));
	}

	public static void event(String eventId, Map<String, String> segmentation) {
		// The map is written into the log as JSON text, so {a=1} is logged as {"a":"1"}.
		record(eventId, segmentation == null ? "" : new JSONObject(segmentation).toString());
		submit(new RealtimeEventUploader(eventId, segmentation));
	}

	/**
	 * @param topic 上报的topic，有topic时报给用户中心，空时用默认的实时topic
	 * @param params JSON格式的参数
	 * @param sync 为true时在当前线程上报
	 */
	public static void event(String topic, String eventId, String params, boolean sync) {
		JSONObject json;
		// Malformed or null params fall back to an empty JSON object, so the event is still
		// recorded and sent.
		try {
			json = new JSONObject(params);
		} catch (Exception e) {
			json = new JSONObject();
		}
		record(eventId, json.toString());
		Runnable uploader;
		// A null or empty topic means a realtime upload. Otherwise the params are flattened to
		// strings and sent to the user center as a TopicEvent.
		if (TextUtils.isEmpty(topic)) {
			uploader = new RealtimeEventUploader(topic, eventId, json);
		} else {
			Map<String, String> data = toMap(json);
			// Put in after flattening, so an event_id key already present in params is overwritten
			// by eventId.
			data.put("event_id", eventId);
			uploader = new UserCenterUploader(new TopicEvent(topic, data), null);
		}
		// With sync the upload runs on the caller's thread, which blocks until it ends; it does
		// not wait behind uploads already queued.
		if (sync) {
			uploader.run();
		} else {
			submit(uploader);
		}
	}

	public static void clickEvent(Map<String, String> params, boolean isNew, EventConfig config) {
		upload(BehaviorTopics.TOPIC_USER_CLICK, "click", params, isNew, config);
	}

	public static void showEvent(Map<String, String> params, boolean isNew, EventConfig config) {
		upload(BehaviorTopics.TOPIC_USER_SHOWN, "show", params, isNew, config);
	}

	private static void upload(String topic, String eventId, Map<String, String> params, boolean isNew, EventConfig config) {
		JSONObject json = new JSONObject(params);
		record(eventId, json.toString());
		RealtimeEventUploader uploader = new RealtimeEventUploader(topic, eventId, json, isNew);
		// The config is attached before submit, so it is in place when the executor runs the
		// uploader.
		uploader.setConfig(config);
		submit(uploader);
	}

	/**
	 * 客户端设备数据，同时重发之前失败的事件
	 */
	public static void postClientData() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("brand", Build.BRAND);
		data.put("model", Build.MODEL);
		data.put("os_ver", Build.VERSION.RELEASE);
		data.put("app_version", Device.APP_UPDATE_VERSION);
		data.put("channel_id", Device.channel);
		// screen_size is added only once init has set the context.
		if (mContext != null) {
			data.put("screen_size", UploadUtils.getScreenSize(mContext));
		}
		submit(new RealtimeEventUploader(BehaviorTopics.TOPIC_CLIENT_DATA, "client_data", new JSONObject(data)));
		// The queue ends up holding the client data, then the new session, then the resent
		// failures, in that order.
		startSession();
		retryFailed();
	}

	/**
	 * 新会话：新的session id，会话数据以gzip报给用户中心
	 */
	private static void startSession() {
		// The new session id is stored before the session record is built. The record is turned
		// into text here on the calling thread and wrapped in brackets.
		SPHelperTemp.getInstance().setString("session_id", UUID.randomUUID().toString());
		submit(new UserCenterUploader("[" + new SessionEventUploader() + "]", null));
	}

	public static void onApplicationBackgroud() {
		// Going to the background flushes both retry stores.
		retryFailed();
	}

	/**
	 * Sent as event "app_exit" with the code as its string value.
	 */
	public static void exit(int code) {
		event("app_exit", code);
	}

	public static void addRealtimeFailedEvent(String eventId, Map<String, String> segmentation) {
		// Saved as {"id":eventId,"map":{...}}, so retryFailed resends it through the Map overload.
		saveFailed(eventId, "map", new JSONObject(segmentation));
	}

	public static void addRealtimeFailedEvent(String eventId, String content) {
		// Saved under "content", so retryFailed resends it through the String overload.
		saveFailed(eventId, "content", content);
	}

	/**
	 * 用户中心事件上传失败，等下次重发
	 */
	public static void postUcEvent(TopicEvent event) {
		synchronized (sPendingUcEvents) {
			sPendingUcEvents.add(event);
		}
	}

	private static void record(String eventId, String params) {
		if (mDebug) {
			LOG.D("BEvent", eventId + " " + params);
		}
		BehaviorLog.append(eventId, params);
	}

	private static void submit(Runnable uploader) {
		sExecutor.execute(uploader);
	}

	/**
	 * static synchronized, like retryFailed, so both lock the class: no line is appended while
	 * retryFailed is reading and deleting the file. The file is opened in append mode, and on any
	 * error the event is logged and dropped.
	 */
	private static synchronized void saveFailed(String eventId, String key, Object value) {
		if (mContext == null) return;
		FileWriter writer = null;
		try {
			JSONObject line = new JSONObject();
			line.put("id", eventId);
			line.put(key, value);
			writer = new FileWriter(new File(mContext.getFilesDir(), FAILED_FILE), true);
			writer.write(line.toString() + "\n");
		} catch (Exception e) {
			LOG.e(e);
		} finally {
			FILE.close(writer);
		}
	}

	private static synchronized void retryFailed() {
		// The events are requeued and the list is cleared under the same lock, so an event posted
		// meanwhile waits and is neither lost nor sent twice.
		synchronized (sPendingUcEvents) {
			for (TopicEvent e : sPendingUcEvents) {
				submit(new UserCenterUploader(e, null));
			}
			sPendingUcEvents.clear();
		}
		if (mContext == null) return;
		File file = new File(mContext.getFilesDir(), FAILED_FILE);
		// The file is deleted right after it is read and before anything is resubmitted. When the
		// read yields null, there is nothing to resend.
		String content = FILE.read(file.getAbsolutePath());
		file.delete();
		if (content == null) return;
		// Each line is parsed on its own, and a line that fails to parse is skipped without
		// stopping the rest.
		for (String text : content.split("\n")) {
			try {
				JSONObject line = new JSONObject(text);
				String eventId = line.optString("id");
				JSONObject map = line.optJSONObject("map");
				// A "map" object means the event came from the Map overload, and it is resent as a
				// string map; otherwise "content" is resent, or '' when that key is absent.
				if (map != null) {
					submit(new RealtimeEventUploader(eventId, toMap(map)));
				} else {
					submit(new RealtimeEventUploader(eventId, line.optString("content")));
				}
			} catch (Exception e) {
			}
		}
	}

	private static Map<String, String> toMap(JSONObject json) {
		Map<String, String> map = new HashMap<String, String>();
		// Values become strings through optString, so {"n":5} yields n -> "5", and a nested object
		// becomes its JSON text.
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			String k = it.next();
			map.put(k, json.optString(k));
		}
		return map;
	}
}

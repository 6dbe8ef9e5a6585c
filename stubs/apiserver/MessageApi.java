// Part of the replacement API server (see ApiServer): the message center's lists (the notice api,
// "&type=" the tab) and their read state, kept here between requests; a message's time is when it
// was added.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class MessageApi implements ApiServer.Api {

	private final List<JSONObject> mMessages = new ArrayList<JSONObject>();

	/** Adds a message to a tab (0 system notices, 1 reminders, 2 messages); url may be empty. */
	public synchronized void addMessage(int type, String id, String title, String content, String url) throws Exception {
		mMessages.add(new JSONObject().put("type", type).put("id", id).put("title", title)
				.put("content", content).put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date())).put("url", url).put("isRead", false));
	}

	public synchronized boolean isRead(String id) {
		for (JSONObject message : mMessages) {
			if (id.equals(message.optString("id"))) {
				return message.optBoolean("isRead");
			}
		}
		return false;
	}

	@Override
	public synchronized boolean serve(Call call) throws Exception {
		if (!"getAdviceInfo".equals(call.param("action"))) {
			return false;
		}
		int type = Integer.parseInt(call.param("type"));
		JSONArray list = new JSONArray();
		for (JSONObject message : mMessages) {
			if (message.getInt("type") == type) {
				if (call.param("readAll") != null) {
					message.put("isRead", true);
				}
				list.put(message);
			}
		}
		call.ok(list);
		return true;
	}
}

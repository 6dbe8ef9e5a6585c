// Part of the replacement API server (see ApiServer): the behaviour logs. The realtime log
// (/log-agent/rlog) checks each event's sign (MD5 of its sorted parameters, topic and sign left
// out) and keeps the event under its topic; the user-centre report (/log/report) keeps the events
// of its data, a JSON array (the body may come gzipped; Call unzips it).
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class EventsApi implements ApiServer.Api {

	private final List<JSONObject> mRealtime = new ArrayList<JSONObject>();
	private final List<JSONObject> mUserCenter = new ArrayList<JSONObject>();

	@Override
	public boolean serve(Call call) throws Exception {
		if (call.is("/log-agent/rlog")) {
			TreeMap<String, String> signed = new TreeMap<String, String>(call.params);
			String sign = signed.remove("sign");
			signed.remove("topic");
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : signed.entrySet()) {
				sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
			}
			String md5 = ApiServer.hex(MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8")));
			if (!md5.equals(sign)) {
				call.fail(40001, "bad sign");
				return true;
			}
			JSONObject event = new JSONObject(call.param("data"));
			event.put("topic", call.param("topic"));
			synchronized (this) {
				mRealtime.add(event);
			}
			call.ok(null);
			return true;
		}
		if (call.is("/log/report")) {
			JSONArray data = new JSONArray(call.param("data"));
			synchronized (this) {
				for (int i = 0; i < data.length(); i++) {
					mUserCenter.add(data.getJSONObject(i));
				}
			}
			call.ok(null);
			return true;
		}
		return false;
	}

	/** The realtime events kept: event_id, params and topic. */
	public synchronized List<JSONObject> realtime() {
		return new ArrayList<JSONObject>(mRealtime);
	}

	/** The user-centre events kept, as the app built them. */
	public synchronized List<JSONObject> userCenter() {
		return new ArrayList<JSONObject>(mUserCenter);
	}
}

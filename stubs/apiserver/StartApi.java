// Part of the replacement API server (see ApiServer): the requests the app makes at start. It
// answers from what it keeps: its clock, the discovery rows, shelf recommendations, plugin
// versions and store channels a run gives it, the channels each user saved, and the launch
// reports and events posted to it.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StartApi implements ApiServer.Api {

	/** Seconds the server's clock runs ahead of this machine's. */
	public volatile long clockOffset;
	/** Rows of the discover page (render id 1014): {"title", "icon", "url"}. */
	public final JSONArray discovery = new JSONArray();
	/** Books recommended on the shelf. */
	public final JSONArray recommend = new JSONArray();
	/** Plugins offered: {"id", "version"}. */
	public final JSONArray plugins = new JSONArray();
	/** The store's channels: "my" (the default order), "more" and "activity", {"id", "name", "url"}. */
	public final Map<String, JSONArray> channels = new HashMap<String, JSONArray>();
	/** The order of "my" channels each user saved, by user name. */
	public final Map<String, JSONArray> savedChannels = new HashMap<String, JSONArray>();
	/** The sign state of each user, by user name. */
	public final Map<String, JSONObject> signs = new HashMap<String, JSONObject>();
	public final List<Map<String, String>> launchReports = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> events = new ArrayList<Map<String, String>>();

	public StartApi() {
		channels.put("my", new JSONArray());
		channels.put("more", new JSONArray());
		channels.put("activity", new JSONArray());
	}

	@Override
	public synchronized boolean serve(Call call) throws Exception {
		String user = call.param("usr") == null ? "" : call.param("usr");
		if (call.is("/free_drm/freedrm/getTimeStamp")) {
			call.ok(new JSONObject().put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000 + clockOffset)));
		} else if (call.is("/zyvr/render") && "1014".equals(call.param("id"))) {
			call.ok(new JSONObject().put("items", discovery));
		} else if (call.is("/zybook/u/p/api.php") && "shelfRecommend".equals(call.param("Act"))) {
			call.ok(new JSONObject().put("books", recommend));
		} else if (call.is("/zyapi/bookstore/plugins")) {
			call.ok(plugins);
		} else if (call.is("/zyapi/datapoint/launchreport")) {
			launchReports.add(call.params);
			call.ok(null);
		} else if (call.is("/zybk/api/bookshelf/index")) {
			call.ok(signs.containsKey(user) ? signs.get(user) : new JSONObject());
		} else if (call.is("/webintf/api/clientNav")) {
			call.ok(channelNav(savedChannels.get(user)));
		} else if (call.is("/webintf/api/saveClientNav")) {
			if (call.param("ids") == null) {
				call.fail(1, "no ids");
			} else {
				savedChannels.put(user, new JSONArray(call.param("ids")));
				call.ok(null);
			}
		} else if (call.is("/log-agent/rlog")) {
			if (call.param("topic") == null || call.param("data") == null) {
				call.fail(1, "no topic or data");
			} else {
				events.add(call.params);
				call.ok(null);
			}
		} else {
			return false;
		}
		return true;
	}

	/** The channels, with "my" in the order the user saved (the rest go to "more"). */
	private JSONObject channelNav(JSONArray savedIds) throws Exception {
		JSONObject nav = new JSONObject().put("activity", channels.get("activity"));
		if (savedIds == null) {
			return nav.put("my", channels.get("my")).put("more", channels.get("more"));
		}
		Map<String, JSONObject> all = new HashMap<String, JSONObject>();
		List<JSONObject> more = new ArrayList<JSONObject>();
		for (String key : new String[]{"my", "more"}) {
			for (int i = 0; i < channels.get(key).length(); i++) {
				JSONObject channel = channels.get(key).getJSONObject(i);
				all.put(channel.getString("id"), channel);
				more.add(channel);
			}
		}
		JSONArray my = new JSONArray();
		for (int i = 0; i < savedIds.length(); i++) {
			JSONObject channel = all.get(savedIds.getString(i));
			if (channel != null) {
				my.put(channel);
				more.remove(channel);
			}
		}
		return nav.put("my", my).put("more", new JSONArray(more));
	}
}

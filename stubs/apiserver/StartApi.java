// Part of the replacement API server (see ApiServer): the requests the app makes at start. It
// answers from what it keeps: its clock, shelf recommendations and plugin versions a run gives
// it, and the launch reports posted to it (StoreApi answers the store's channels and the discover
// list, EventsApi the events).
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
	/** Books recommended on the shelf. */
	public final JSONArray recommend = new JSONArray();
	/** Plugins offered: {"id", "version"}. */
	public final JSONArray plugins = new JSONArray();
	/** The sign state of each user, by user name. */
	public final Map<String, JSONObject> signs = new HashMap<String, JSONObject>();
	public final List<Map<String, String>> launchReports = new ArrayList<Map<String, String>>();

	@Override
	public synchronized boolean serve(Call call) throws Exception {
		String user = call.param("usr") == null ? "" : call.param("usr");
		if (call.is("/free_drm/freedrm/getTimeStamp")) {
			call.ok(new JSONObject().put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000 + clockOffset)));
		} else if (call.is("/zybook/u/p/api.php") && "shelfRecommend".equals(call.param("Act"))) {
			call.ok(new JSONObject().put("books", recommend));
		} else if (call.is("/zyapi/bookstore/plugins")) {
			call.ok(plugins);
		} else if (call.is("/zyapi/datapoint/launchreport")) {
			launchReports.add(call.params);
			call.ok(null);
		} else if (call.is("/zybk/api/bookshelf/index")) {
			call.ok(signs.containsKey(user) ? signs.get(user) : new JSONObject());
		} else {
			return false;
		}
		return true;
	}
}

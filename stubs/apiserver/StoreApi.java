// Part of the replacement API server (see ApiServer): the store's channel navigation, the channels
// each user saved, and the discover tab's list.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StoreApi implements ApiServer.Api {

	private final Map<String, JSONObject> mChannels = new LinkedHashMap<String, JSONObject>();
	private final List<String> mDefaultIds = new ArrayList<String>();
	private final Map<String, List<String>> mSavedIds = new HashMap<String, List<String>>();
	private final JSONArray mDiscover = new JSONArray();

	/** A channel of the store; mine puts it among the channels a new user sees. */
	public synchronized void addChannel(String id, String name, String url, boolean mine) throws Exception {
		mChannels.put(id, new JSONObject().put("id", id).put("name", name).put("url", url).put("editable", !"home".equals(id)));
		if (mine) {
			mDefaultIds.add(id);
		}
	}

	/** The channel ids the user saved last, null before any save. */
	public synchronized List<String> savedIds(String user) {
		return mSavedIds.get(user);
	}

	/** A row of the discover list. */
	public synchronized void addDiscoverItem(String title, String url) throws Exception {
		mDiscover.put(new JSONObject().put("title", title).put("url", url));
	}

	@Override
	public synchronized boolean serve(Call call) throws Exception {
		String user = String.valueOf(call.param("usr"));
		if (call.is("/webintf/api/clientNav")) {
			List<String> my = mSavedIds.containsKey(user) ? mSavedIds.get(user) : mDefaultIds;
			JSONArray mine = new JSONArray();
			JSONArray more = new JSONArray();
			for (String id : my) {
				if (mChannels.containsKey(id)) {
					mine.put(mChannels.get(id));
				}
			}
			for (Map.Entry<String, JSONObject> e : mChannels.entrySet()) {
				if (!my.contains(e.getKey())) {
					more.put(e.getValue());
				}
			}
			String first = my.isEmpty() ? "" : my.get(0);
			call.ok(new JSONObject().put("defaultId", first).put("my", mine).put("more", more).put("activity", new JSONArray()));
		} else if (call.is("/webintf/api/saveClientNav")) {
			String ids = call.param("ids");
			if (ids == null) {
				call.fail(1, "no ids");
				return true;
			}
			JSONArray array = new JSONArray(ids);
			List<String> saved = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				saved.add(array.getString(i));
			}
			mSavedIds.put(user, saved);
			call.ok(null);
		} else if (call.is("/zyvr/render") && "1014".equals(call.param("id"))) {
			call.ok(new JSONObject().put("items", mDiscover));
		} else {
			return false;
		}
		return true;
	}
}

// Part of the replacement API server (see ApiServer): the reading preference the guide saves
// (/smart/prefer/client/save_chan_v2, the ids of the chosen categories), kept per user and
// answered with what is kept.
package apiserver;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class PreferApi implements ApiServer.Api {

	private final Map<String, String> mPreferences = new HashMap<String, String>();

	public synchronized String preferences(String userName) {
		return mPreferences.get(userName);
	}

	@Override
	public boolean serve(Call call) throws Exception {
		if (!call.is("/smart/prefer/client/save_chan_v2")) {
			return false;
		}
		String user = String.valueOf(call.param("user_name"));
		String preferences = call.param("preferences") == null ? "" : call.param("preferences");
		synchronized (this) {
			mPreferences.put(user, preferences);
		}
		call.ok(new JSONObject().put("preferences", preferences));
		return true;
	}
}

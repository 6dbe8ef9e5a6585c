// Part of the replacement API server (see ApiServer): what the online pages ask of it besides the
// pages themselves (served from files()): the app update a run offers.
package apiserver;

import org.json.JSONObject;

public final class OnlineApi implements ApiServer.Api {

	/** The update offered: {"version", "url", "desc"}; none while null. */
	public volatile JSONObject update;

	@Override
	public boolean serve(Call call) throws Exception {
		if (call.is("/webintf/api/getVersionUpdateInfoNew")) {
			call.ok(update == null ? new JSONObject() : update);
		} else {
			return false;
		}
		return true;
	}
}

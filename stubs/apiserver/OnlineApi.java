// Part of the replacement API server (see ApiServer): what the online pages ask of it besides the
// pages themselves (served from files()): the app update a run offers, and each user's settings
// backup (the multipart field localSet), kept by user name and given back on restore.
package apiserver;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OnlineApi implements ApiServer.Api {

	/** The update offered: {"version", "url", "desc"}; none while null. */
	public volatile JSONObject update;

	/** The settings backups, by user name. */
	public final Map<String, byte[]> backups = new ConcurrentHashMap<String, byte[]>();

	@Override
	public boolean serve(Call call) throws Exception {
		if (call.is("/webintf/api/getVersionUpdateInfoNew")) {
			call.ok(update == null ? new JSONObject() : update);
		} else if (call.is("/cloud/storage2/uploadData")) {
			byte[] data = call.part("localSet");
			if (data == null) {
				call.reply(400, "text/plain", "no localSet".getBytes("UTF-8"));
				return true;
			}
			backups.put(user(call), data);
			call.ok(null);
		} else if (call.is("/cloud/storage2/downloadDataV2")) {
			byte[] data = backups.get(user(call));
			if (data == null) {
				call.reply(404, "text/plain", "no backup".getBytes("UTF-8"));
			} else {
				call.reply(200, "application/octet-stream", data);
			}
		} else {
			return false;
		}
		return true;
	}

	private static String user(Call call) {
		return call.param("usr") == null ? "" : call.param("usr");
	}
}

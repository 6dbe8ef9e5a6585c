// Part of the replacement API server (see ApiServer): the computer that receives the books sent
// over Wi-Fi. The sender posts each file's bytes to the address the user typed, with "?name=" the
// file's name; it keeps what it receives by name.
package apiserver;

import java.util.LinkedHashMap;
import java.util.Map;

public final class WifiReceiveApi implements ApiServer.Api {

	private final Map<String, byte[]> mFiles = new LinkedHashMap<String, byte[]>();

	public synchronized byte[] file(String name) {
		return mFiles.get(name);
	}

	@Override
	public synchronized boolean serve(Call call) throws Exception {
		if (!"POST".equals(call.method) || !"127.0.0.1".equals(call.host) || call.param("name") == null) {
			return false;
		}
		mFiles.put(call.param("name"), call.body);
		call.reply(200, "text/plain", "OK".getBytes("UTF-8"));
		return true;
	}
}

// Part of the replacement API server (see ApiServer): the avatar upload that the account page hands
// the app (its "photo" action's Url, which carries the signed-in user as usr). The image posted is
// kept among the served files and its address becomes the account's avatar, kept by AccountApi
// for the next sign-in, and is in the answer ({"body":{"avatar":...}}).
package apiserver;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

public final class AvatarApi implements ApiServer.Api {

	public static final String UPLOAD_PATH = "/zyuc/user/avatar/upload";

	private int mCount;

	@Override
	public synchronized boolean serve(Call call) throws Exception {
		if (!"POST".equals(call.method) || !call.is(UPLOAD_PATH)) {
			return false;
		}
		if (call.body.length == 0) {
			call.fail(1, "no image");
			return true;
		}
		String path = "/avatar/" + (++mCount) + ".jpg";
		File file = new File(ApiServer.get().files(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), call.body);
		String avatar = "http://" + call.host + path;
		ApiServer.get().api(AccountApi.class).avatar(call.param("usr"), avatar);
		call.ok(new JSONObject().put("avatar", avatar));
		return true;
	}
}

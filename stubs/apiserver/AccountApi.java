// Part of the replacement API server (see ApiServer): a plain stand-in for the sign-in service,
// which is not rebuilt. It keeps the accounts, "sends" SMS codes by keeping the last one of each
// phone (code(phone) reads it), checks the passwords set, and keeps what an account is bound to
// and its avatar.
// The signed-in user is the request's usr parameter.
package apiserver;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class AccountApi implements ApiServer.Api {

	static final class User {
		String name;
		String phone = "";
		String password = "";
		String nick;
		String avatar = "";
		int level = 1;
		/** platform ("weixin", "qq") -> the nick bound */
		final Map<String, String> bound = new HashMap<String, String>();
		final Map<String, String> openIds = new HashMap<String, String>();
	}

	private final Map<String, User> mUsers = new HashMap<String, User>();
	private final Map<String, String> mCodes = new HashMap<String, String>();
	/** platform:openid -> the user name it is bound to */
	private final Map<String, String> mOpenIds = new HashMap<String, String>();
	/** pcodeSid -> the phone whose code it verified */
	private final Map<String, String> mVerified = new HashMap<String, String>();
	private final Random mRandom = new Random();

	/** The SMS code last "sent" to phone, null when none is waiting. */
	public synchronized String code(String phone) {
		return mCodes.get(phone);
	}

	/** An account with a phone and password, as if it had signed up before; returns its user name. */
	public synchronized String addUser(String phone, String password, String nick) {
		User user = byPhone(phone, true);
		user.password = password;
		user.nick = nick;
		return user.name;
	}

	/** The account of that user name, null when none. */
	synchronized User user(String name) {
		return mUsers.get(name);
	}

	/** Puts the nick, level and avatar of that user into a book list's detail, nothing when no such account. */
	synchronized void putMaker(String name, JSONObject detail) throws Exception {
		User user = mUsers.get(name);
		if (user != null) {
			detail.put("user_nick", user.nick).put("user_level", user.level).put("avatar", user.avatar);
		}
	}

	/** The avatar uploaded by that user (AvatarApi). */
	synchronized void avatar(String name, String url) {
		User user = mUsers.get(name);
		if (user != null) {
			user.avatar = url;
		}
	}

	@Override
	public synchronized boolean serve(Call call) throws Exception {
		String phone = call.param("phone");
		User me = mUsers.get(call.param("usr"));
		if (call.is("/user/spcode/send")) {
			mCodes.put(phone, String.valueOf(100000 + mRandom.nextInt(900000)));
			call.ok(new JSONObject());
		} else if (call.is("/user/slogin/sms")) {
			if (checkCode(call, phone)) {
				signIn(call, byPhone(phone, true));
			}
		} else if (call.is("/user/slogin/passwd/v2")) {
			User user = byPhone(phone, false);
			if (user == null || user.password.length() == 0 || !user.password.equals(call.param("password"))) {
				call.fail(40001, "手机号或密码错误");
			} else {
				signIn(call, user);
			}
		} else if (call.is("/user/slogin/phone")) {
			if (checkCode(call, phone)) {
				String sid = UUID.randomUUID().toString();
				mVerified.put(sid, phone);
				call.ok(new JSONObject().put("pcodeSid", sid));
			}
		} else if (call.is("/user/spassword/ssreset/v2") || call.is("/user/spassword/change_by_sid/v2")) {
			User user = byPhone(mVerified.remove(call.param("pcodeSid")), false);
			if (user == null) {
				call.fail(40003, "验证已失效，请重新获取验证码");
			} else {
				user.password = call.param("password");
				call.ok(new JSONObject());
			}
		} else if (call.is("/free_user/out/login/loginByOAuth")) {
			String key = call.param("platform") + ":" + call.param("openid");
			User user = mUsers.get(mOpenIds.get(key));
			if (user == null) {
				user = newUser();
				user.nick = bind(user, call);
			}
			signIn(call, user);
		} else if (me == null && (call.is("/free_user/out/bind/bindByOAuth") || call.is("/user/spassword/change/v2") || call.is("/user/sbind/platformlist")
				|| call.is("/free_user/out/bind/bindPhone") || call.is("/free_user/out/bind/changePhoneCheck")
				|| "userSdkAuthConf".equals(call.param("Act")) || "userInfo".equals(call.param("Act")))) {
			call.fail(40100, "请先登录");
		} else if (call.is("/free_user/out/bind/bindByOAuth")) {
			if (mOpenIds.containsKey(call.param("platform") + ":" + call.param("openid"))) {
				call.fail(40008, "该账号已绑定其他账号");
			} else {
				bind(me, call);
				call.ok(new JSONObject());
			}
		} else if (call.is("/user/spassword/change/v2")) {
			if (!me.password.equals(call.param("password"))) {
				call.fail(40004, "原密码错误");
			} else {
				me.password = call.param("newPassword");
				call.ok(new JSONObject());
			}
		} else if (call.is("/user/sbind/platformlist")) {
			call.ok(new JSONObject().put("phone", me.phone).put("weixin", nick(me, "weixin")).put("qq", nick(me, "qq")));
		} else if ("userSdkAuthConf".equals(call.param("Act"))) {
			// the last way to sign in stays
			if (me.phone.length() == 0 && me.bound.size() == 1 && me.bound.containsKey(call.param("platform"))) {
				call.fail(40005, "这是账号唯一的登录方式");
			} else {
				me.bound.remove(call.param("platform"));
				mOpenIds.remove(call.param("platform") + ":" + me.openIds.remove(call.param("platform")));
				call.ok(new JSONObject());
			}
		} else if (call.is("/free_user/out/bind/changePhoneCheck")) {
			if (!phone.equals(me.phone)) {
				call.fail(40006, "不是绑定的手机号");
			} else if (checkCode(call, phone)) {
				call.ok(new JSONObject());
			}
		} else if (call.is("/free_user/out/bind/bindPhone")) {
			if (byPhone(phone, false) != null) {
				call.fail(40007, "该手机号已绑定其他账号");
			} else if (checkCode(call, phone)) {
				me.phone = phone;
				call.ok(new JSONObject());
			}
		} else if ("userInfo".equals(call.param("Act"))) {
			call.ok(new JSONObject().put("nick", me.nick).put("avatar", me.avatar).put("level", me.level).put("coins", 0)
					.put("vouchers", 0).put("vipDesc", "").put("fname", "").put("fnick", ""));
		} else {
			return false;
		}
		return true;
	}

	/** A code is good once. */
	private boolean checkCode(Call call, String phone) throws Exception {
		String code = mCodes.get(phone);
		if (code == null || !code.equals(call.param("pcode"))) {
			call.fail(40002, "验证码错误");
			return false;
		}
		mCodes.remove(phone);
		return true;
	}

	private User byPhone(String phone, boolean create) {
		if (phone == null || phone.length() == 0) {
			return null;
		}
		for (User user : mUsers.values()) {
			if (user.phone.equals(phone)) {
				return user;
			}
		}
		if (!create) {
			return null;
		}
		User user = newUser();
		user.phone = phone;
		user.nick = "用户" + phone.substring(Math.max(0, phone.length() - 4));
		return user;
	}

	private User newUser() {
		User user = new User();
		user.name = "u" + (10000 + mUsers.size());
		mUsers.put(user.name, user);
		return user;
	}

	/** Binds the call's platform openid to user; returns the nick shown for it. */
	private String bind(User user, Call call) {
		String platform = call.param("platform");
		String openid = call.param("openid");
		String nick = ("qq".equals(platform) ? "QQ" : platform) + "用户" + openid.substring(Math.max(0, openid.length() - 4));
		user.bound.put(platform, nick);
		user.openIds.put(platform, openid);
		mOpenIds.put(platform + ":" + openid, user.name);
		return nick;
	}

	private void signIn(Call call, User user) throws Exception {
		call.ok(new JSONObject().put("userName", user.name).put("sid", UUID.randomUUID().toString()).put("rgt", "1")
				.put("nick", user.nick).put("avatar", user.avatar).put("token", UUID.randomUUID().toString()));
	}

	private static String nick(User user, String platform) {
		String nick = user.bound.get(platform);
		return nick == null ? "" : nick;
	}
}

/*
 * Holds the single app user in memory and mirrors every field to the private preferences file
 * "account": init loads it, and save rewrites it whole. changeUser replaces the identity and wipes
 * profile extras and bindings, asking the callbacks first and telling them afterwards.
 * updateExtInfo and setBindInfo patch fields in place. Sign-in state, signing and encryption all
 * depend on the session id, and an empty one means nobody is signed in.
 */
package com.torbedor.iReader.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ta.utdid2.device.UTDevice;
import com.torbedor.iReader.tools.CryptoUtil;
import com.torbedor.iReader.tools.MD5;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user of the app, kept in the preferences "account". Nobody is signed in until a sign-in
 * gives a session id through changeUser; an account without a session is a temporary one.
 */
public class Account {

	private static final Account sInstance = new Account();

	/**
	 * changeUser iterates over a copy taken under the lock, so a callback that registers or
	 * unregisters itself does not disturb the loop.
	 */
	private final ArrayList<IAccountChangeCallback> mCallbacks = new ArrayList<IAccountChangeCallback>();
	private AccountAvatarListener mAvatarListener;
	/**
	 * Null until init. prefs() needs it, and save writes nothing while it is null.
	 */
	private Context mContext;
	/**
	 * Every string field stays non-null, with "" meaning unset, so the emptiness checks below need
	 * no null test.
	 */
	private String mUserName = "";
	private String mRgt = "";
	private String mNickName = "";
	private String mSessionId = "";
	private String mToken = "";
	private String mAvatar = "";
	private String mFName = "";
	private String mFNick = "";
	private String mBindPhone = "";
	private String mBindWeixin = "";
	private String mBindQQ = "";

	public static Account getInstance() {
		return sInstance;
	}

	/**
	 * Each field defaults to "" when the key is absent. Calling init again reloads from disk and
	 * may add one more callback.
	 */
	public synchronized void init(Context context, IAccountChangeCallback callback) {
		mContext = context.getApplicationContext();
		SharedPreferences sp = prefs();
		mUserName = sp.getString("name", "");
		mRgt = sp.getString("rgt", "");
		mNickName = sp.getString("nick", "");
		mSessionId = sp.getString("sid", "");
		mToken = sp.getString("token", "");
		mAvatar = sp.getString("avatar", "");
		mFName = sp.getString("fname", "");
		mFNick = sp.getString("fnick", "");
		mBindPhone = sp.getString("bindphone", "");
		mBindWeixin = sp.getString("bindweixin", "");
		mBindQQ = sp.getString("bindqq", "");
		if (callback != null) {
			addAccountChangeCallback(callback);
		}
	}

	public synchronized void release() {
		mCallbacks.clear();
		mAvatarListener = null;
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences("account", Context.MODE_PRIVATE);
	}

	/**
	 * Writes all eleven fields in one edit; apply commits asynchronously.
	 */
	private void save() {
		if (mContext != null) {
			prefs().edit().putString("name", mUserName).putString("rgt", mRgt).putString("nick", mNickName)
					.putString("sid", mSessionId).putString("token", mToken).putString("avatar", mAvatar)
					.putString("fname", mFName).putString("fnick", mFNick).putString("bindphone", mBindPhone)
					.putString("bindweixin", mBindWeixin).putString("bindqq", mBindQQ).apply();
		}
	}

	public synchronized void addAccountChangeCallback(IAccountChangeCallback callback) {
		// Null and repeat registrations are ignored, so each callback is told once per change.
		if (callback != null && !mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}

	public synchronized void removeAccountChangeCallback(IAccountChangeCallback callback) {
		mCallbacks.remove(callback);
	}

	public void setAvatarListener(AccountAvatarListener listener) {
		mAvatarListener = listener;
	}

	/**
	 * Gives no session id, so a non-empty name becomes a temporary account.
	 */
	public void changeUser(String userName, String rgt) {
		changeUser(null, userName, rgt, null, null, null);
	}

	/**
	 * Switches to another user. A null sessionId leaves the new account temporary; the callbacks
	 * are told before (any of them may stop the change) and after.
	 */
	public boolean changeUser(String sessionId, String userName, String rgt, String nickName, String avatar, String token) {
		String oldName = mUserName;
		String newName = userName == null ? "" : userName;
		ArrayList<IAccountChangeCallback> callbacks;
		synchronized (this) {
			callbacks = new ArrayList<IAccountChangeCallback>(mCallbacks);
		}
		// The first callback that returns false aborts the change before any field is touched, and
		// later callbacks are not asked.
		for (IAccountChangeCallback callback : callbacks) {
			if (!callback.onBeforeAccountChange(oldName, newName)) {
				return false;
			}
		}
		// Nulls become "". Profile extras and bindings are always cleared, even when the name
		// stays the same.
		synchronized (this) {
			mUserName = newName;
			mRgt = rgt == null ? "" : rgt;
			mNickName = nickName == null ? "" : nickName;
			mSessionId = sessionId == null ? "" : sessionId;
			mToken = token == null ? "" : token;
			mAvatar = avatar == null ? "" : avatar;
			mFName = "";
			mFNick = "";
			mBindPhone = "";
			mBindWeixin = "";
			mBindQQ = "";
			save();
		}
		// Runs outside the lock, on the copied list; the return values are ignored.
		for (IAccountChangeCallback callback : callbacks) {
			callback.onAfterAccountChange(oldName, newName);
		}
		return true;
	}

	/**
	 * Clears the name and session, so hasAccount, isLoggedIn and isTempAccount all turn false,
	 * unless a callback vetoes the change.
	 */
	public void logout() {
		changeUser(null, null, null, null, null, null);
	}

	/**
	 * Takes the user's profile reply: {"code":0,"body":{"nick":..,"avatar":..,"fname":..,"fnick":..}}.
	 */
	public void updateExtInfo(String response) {
		String avatar;
		synchronized (this) {
			try {
				JSONObject json = new JSONObject(response);
				JSONObject body = json.optJSONObject("body");
				// A non-zero or missing code, a missing body, or unparsable text leaves the
				// account untouched; keys missing from the body keep their current values.
				if (json.optInt("code", -1) != 0 || body == null) {
					return;
				}
				mNickName = body.optString("nick", mNickName);
				mFName = body.optString("fname", mFName);
				mFNick = body.optString("fnick", mFNick);
				avatar = body.optString("avatar", mAvatar);
			} catch (Exception e) {
				return;
			}
			// From here on, avatar is non-null only if it changed, and only then is the listener
			// called.
			if (avatar.equals(mAvatar)) {
				avatar = null;
			} else {
				mAvatar = avatar;
			}
			save();
		}
		// Read into a local once, so the check and the call see the same listener.
		AccountAvatarListener listener = mAvatarListener;
		// An avatar changed to "" is saved but not reported.
		if (avatar != null && listener != null && !TextUtils.isEmpty(avatar)) {
			listener.onAvatarChange(mUserName, avatar);
		}
	}

	public String getUserName() {
		return mUserName;
	}

	public String getUserId() {
		return mUserName;
	}

	public String getNickName() {
		return mNickName;
	}

	public String getFName() {
		return mFName;
	}

	public String getFNick() {
		return mFNick;
	}

	public String getUserAvatar() {
		return mAvatar;
	}

	public String getUserIconUrl() {
		return mAvatar;
	}

	public boolean hasUserAvatar() {
		return !TextUtils.isEmpty(mAvatar);
	}

	/** The device id, sent as p1. */
	public String getDeviceId() {
		return mContext == null ? "" : UTDevice.getUtdid(mContext);
	}

	public String getP1() {
		return getDeviceId();
	}

	public String getUserKey() {
		return getDeviceId();
	}

	public boolean hasAccount() {
		return !TextUtils.isEmpty(mUserName);
	}

	/**
	 * A name without a session id, as after changeUser(name, rgt).
	 */
	public boolean isTempAccount() {
		return hasAccount() && !hasSessionId();
	}

	public boolean isLoggedIn() {
		return hasAccount() && hasSessionId();
	}

	public boolean isLogin() {
		return isLoggedIn();
	}

	public boolean isLogined() {
		return isLoggedIn();
	}

	public boolean isLoginSuccess() {
		return isLoggedIn();
	}

	public boolean hasNickName() {
		return !TextUtils.isEmpty(mNickName);
	}

	/** The phone, WeChat nick and QQ nick bound to the account, "" when not bound. */
	public String getBindPhone() {
		return mBindPhone;
	}

	public String getBindWeixin() {
		return mBindWeixin;
	}

	public String getBindQQ() {
		return mBindQQ;
	}

	/**
	 * Nulls become "". All three are saved together, which is why each single setter passes the
	 * other two back unchanged.
	 */
	public synchronized void setBindInfo(String phone, String weixin, String qq) {
		mBindPhone = phone == null ? "" : phone;
		mBindWeixin = weixin == null ? "" : weixin;
		mBindQQ = qq == null ? "" : qq;
		save();
	}

	public void setBindPhone(String phone) {
		setBindInfo(phone, mBindWeixin, mBindQQ);
	}

	public void setBindWeixin(String weixin) {
		setBindInfo(mBindPhone, weixin, mBindQQ);
	}

	public void setBindQQ(String qq) {
		setBindInfo(mBindPhone, mBindWeixin, qq);
	}

	public boolean hasSessionId() {
		return !TextUtils.isEmpty(mSessionId);
	}

	public String getSessionId() {
		return mSessionId;
	}

	public String getSid() {
		return mSessionId;
	}

	public String getUserSessionId() {
		return mSessionId;
	}

	public boolean hasToken() {
		return !TextUtils.isEmpty(mToken);
	}

	/** The user parameters of a request url. */
	public String getAccountParams() {
		// Values are joined as they are, with no encoding: name u1 and rgt 7 give usr=u1&rgt=7.
		return "usr=" + mUserName + "&rgt=" + mRgt;
	}

	public String getUrlParams() {
		return getAccountParams();
	}

	public String getUserInfo() {
		JSONObject json = new JSONObject();
		try {
			json.put("UserName", mUserName);
			json.put("NickName", mNickName);
			json.put("Rgt", mRgt);
			json.put("Avatar", mAvatar);
		} catch (Exception e) {
		}
		return json.toString();
	}

	/** Signs with the session; "" when nobody is signed in. */
	public String sign(String content) {
		// MD5 of the content with the session id appended: content "a=1" and session "s" hash the
		// string "a=1s".
		return hasSessionId() ? MD5.getMD5(content + mSessionId) : "";
	}

	public String signUrl(String url) {
		return sign(url);
	}

	/** Encrypts with a key made from the session; "" when nobody is signed in. */
	public String encrypt(String content) {
		// No session, null content or any exception from the cipher each return "".
		if (!hasSessionId() || content == null) {
			return "";
		}
		try {
			return CryptoUtil.encryptString(content, CryptoUtil.generateKeyFromSeed(mSessionId));
		} catch (Exception e) {
			return "";
		}
	}
}

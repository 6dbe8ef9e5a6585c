package com.torbedor.iReader.account;

public interface AccountAvatarListener {
	/** key is the user name, value the avatar url. */
	void onAvatarChange(String key, String value);
}

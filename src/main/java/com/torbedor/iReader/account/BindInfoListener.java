package com.torbedor.iReader.account;

import android.os.Bundle;

public interface BindInfoListener {
	void onStart();

	/** info: "bindPhone", "bindWechat", "bindQQ" ("" when not bound). */
	void onBindInfo(boolean success, Bundle info);
}

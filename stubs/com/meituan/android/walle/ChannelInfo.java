// Stand-in for the Walle channel reader: extra info written into the APK with the channel.
package com.meituan.android.walle;

import java.util.Map;

public class ChannelInfo {
	private Map<String, String> mExtraInfo;

	public Map<String, String> getExtraInfo() {
		return mExtraInfo;
	}
}

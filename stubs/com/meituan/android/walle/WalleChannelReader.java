// Stand-in for the Walle channel reader: this build carries no channel block, so there is no channel.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {
	public static String getChannel(Context context) {
		return null;
	}

	public static ChannelInfo getChannelInfo(Context context) {
		return null;
	}
}

package com.torbedor.iReader.Platform.msg.channel;

import com.torbedor.iReader.app.Device;

import java.util.Map;

/**
 * Messages the install channel carries with it (the channel info's extra entries), by key.
 */
public class ChannelMsgManager {

	private static final ChannelMsgManager sInstance = new ChannelMsgManager();

	public static ChannelMsgManager getInstance() {
		return sInstance;
	}

	/** Null when the channel carries no such message. */
	public String getMessage(String key) {
		Map<String, String> info = Device.channelInfo;
		return info == null ? null : info.get(key);
	}
}

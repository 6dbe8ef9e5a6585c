package com.torbedor.iReader.Platform.msg.channel;

/**
 * The server's message channel, carried by the push socket (see NocketManager). Without a push
 * server it is never open, so there is nothing to pause, resume or close.
 */
public class MessageChannel {

	private static final MessageChannel sInstance = new MessageChannel();

	public static MessageChannel getInstance() {
		return sInstance;
	}

	public void onForeground() {
	}

	public void onBackground() {
	}

	public void close() {
	}
}

/*
 * Base for upload events: each one gets a type and a per-process serial number, and subclasses
 * supply the JSON text that toString returns.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import org.json.JSONObject;

/**
 * 上报事件基类，sn为进程内递增的序号
 */
public abstract class BaseEvent {

	private static long sNextSn = 0;

	protected final String type;
	protected final long sn;

	public BaseEvent(String type) {
		this.type = type;
		synchronized (BaseEvent.class) {
			// The counter is incremented under the class lock so that concurrent events get
			// distinct numbers: the first event gets 1, the second 2.
			this.sn = ++sNextSn;
		}
	}

	abstract JSONObject buildJson();

	abstract String jsonString();

	@Override
	public String toString() {
		return jsonString();
	}
}

/*
 * Receives network events as an int code with an event-specific data object.
 */
package com.torbedor.iReader.module.idriver.net;

public interface IHttpListener {
	void onHttpEvent(int event, Object data);
}

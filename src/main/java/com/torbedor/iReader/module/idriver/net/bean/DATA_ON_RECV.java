/*
 * Plain holder of a content length and a received length.
 */
package com.torbedor.iReader.module.idriver.net.bean;

public class DATA_ON_RECV {
	public long contentLength;
	public long recvLength;
}

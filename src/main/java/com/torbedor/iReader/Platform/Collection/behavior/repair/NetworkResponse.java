/*
 * Status code and UTF-8 decoded body of one request made by NetworkHelper.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

public class NetworkResponse {
	public int statusCode;
	public String body;

	public NetworkResponse(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}
}

// Small replacement for the maker's HTTP library: payload of event 11 (HTTP status other than 2xx).
package com.torbedor.net;

public class ErrStatus {
	public int statusCode;
	public String data;
}

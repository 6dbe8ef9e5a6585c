/*
 * Carries the server's non-zero result code in code, beside the message.
 */
package com.torbedor.iReader.exception;

/**
 * 接口返回的code不为0
 */
public class JSONCodeException extends Exception {

	public final int code;

	public JSONCodeException(int code, String msg) {
		super(msg);
		this.code = code;
	}
}

// Stand-in for the QQ open SDK: a failed request.
package com.tencent.tauth;

public class UiError {
	public String errorMessage;

	public UiError(int code, String message, String detail) {
		errorMessage = message;
	}
}

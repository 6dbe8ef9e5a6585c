// Stand-in for the QQ open SDK: the answer of the QQ client to a request.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);
}

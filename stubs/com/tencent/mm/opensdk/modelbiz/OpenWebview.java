// Stand-in for the WeChat open SDK: request to open a page in the WeChat client.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class OpenWebview {
	public static class Req extends BaseReq {
		public String url;
	}
}

// Stand-in for the WeChat open SDK: base of a request to the WeChat client.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}

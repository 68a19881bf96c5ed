// Stand-in for the WeChat SDK and app, which this machine lacks: only what the project calls.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
}

/* Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had: WeChat's answer to a request. */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	/** 0 done, -1 error, -2 cancelled by the user. */
	public int errCode;
	public String errStr;
	private final int type;

	public BaseResp(int type, int errCode, String errStr) {
		this.type = type;
		this.errCode = errCode;
		this.errStr = errStr;
	}

	/** The type of the request answered; 5 is a payment. */
	public int getType() {
		return type;
	}
}

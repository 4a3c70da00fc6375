/*
 * Request body for the user's messages, keyed by uid and signed. Its fields are only set here and
 * are never read.
 */
package com.selnonex.magic.model;

// 我的消息请求
public class MyMessageRequest {
	private String action;
	private String uid;
	private String sign;

	public void setAction(String action) {
		this.action = action;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}

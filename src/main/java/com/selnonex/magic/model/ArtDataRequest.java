/*
 * Request body with action, from and sign fields. The fields can only be set here and are read
 * only when the object is serialised.
 */
package com.selnonex.magic.model;

// 投稿分类和活动请求
public class ArtDataRequest {
	private String action;
	private String from;
	private String sign;

	public void setAction(String action) {
		this.action = action;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}

/*
 * Request body for one page of the user's compositions, filtered by review state, with uid and
 * sign for the caller.
 */
package com.selnonex.magic.model;

// 我的作文请求: state 1已发表 2审核中 4未通过, start 是页号
public class MyCompositionRequest {
	private String action;
	private String uid;
	private int state;
	/**
	 * A page number, unlike Result.start, which counts items.
	 */
	private int start;
	/**
	 * How many items make one page.
	 */
	private int rows;
	private String sign;

	public void setAction(String action) {
		this.action = action;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}

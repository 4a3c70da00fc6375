/*
 * Request body with only an action name, set before sending.
 */
package com.selnonex.magic.model;

// 热词请求
public class HotRequest {
	private String action;

	public void setAction(String action) {
		this.action = action;
	}
}

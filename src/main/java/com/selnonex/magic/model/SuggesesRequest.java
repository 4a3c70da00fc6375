/*
 * Request body asking for search suggestions that match the keyword.
 */
package com.selnonex.magic.model;

// 搜索建议请求
public class SuggesesRequest {
	private String action;
	private String keyword;

	public void setAction(String action) {
		this.action = action;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}

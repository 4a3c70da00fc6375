/*
 * Request body for one article, giving the action name and the article's path.
 */
package com.selnonex.magic.model;

// 文章内容请求
public class ArticleinfoRequest {
	private String action;
	private String path;

	public void setAction(String action) {
		this.action = action;
	}

	public void setPath(String path) {
		this.path = path;
	}
}

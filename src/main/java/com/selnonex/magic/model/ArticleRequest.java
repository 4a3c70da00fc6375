/*
 * Request body pairing an action name with a nested Article of filter and paging values, all held
 * as strings.
 */
package com.selnonex.magic.model;

public class ArticleRequest {
	public String action;
	public Article request;
	/**
	 * Non-static inner class, so each instance needs an enclosing ArticleRequest to create it.
	 */
	public class Article{
		public String category1;
		public String grade;// 班级
		public String csize;// 字数
		public String rows;// 每页多少条
		public String start;// 开始
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public Article getRequest() {
		return request;
	}

	public void setRequest(Article request) {
		this.request = request;
	}
	
	
}

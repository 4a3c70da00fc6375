/*
 * Plain id and display title, with public fields filled directly.
 */
package com.selnonex.magic.model;

// 投稿分类或活动
public class Title {
	public String id;
	public String title;
}

/*
 * Holds the fields of a submission request. The fields are private and have setters but no
 * getters, so their values leave the object only through reflection, as a JSON serialiser reads
 * them.
 */
package com.selnonex.magic.model;

// 投稿请求: eid 活动id, cateId 分类id
public class AppAddArt {
	private String action;
	private String uid;
	private String title;
	private String eid;
	private String cateId;
	private String content;
	private String sign;
	private String from;

	public void setAction(String action) {
		this.action = action;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setFrom(String from) {
		this.from = from;
	}
}

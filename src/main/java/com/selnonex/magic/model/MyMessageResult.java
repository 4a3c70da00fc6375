/*
 * Reply model pairing code and msg with a nested profile record. That record is its own inner
 * Info, separate from the top-level model Info despite having the same fields.
 */
package com.selnonex.magic.model;

// 我的消息
public class MyMessageResult extends BaseJsonInfo {
	public  String code;
	public  String msg;
	public Info data;
	
	@Override
	public String toString() {
		return "LoginResult [code=" + code + ", msg=" + msg + ", data=" + data
				+ "]";
	}
	/**
	 * Non-static inner class, so each instance is tied to an enclosing MyMessageResult.
	 */
	public class Info{
		public String uid;//用户ID
		public String fansNums;//粉丝数
		public String followNums;// 关注数
		public String grade;
		public String inteNums;//金币数
		public String penName;// 笔名
		public String pic;// 头像
		public String sex;
		
		@Override
		public String toString() {
			return "Info [uid=" + uid + ", fansNums=" + fansNums
					+ ", followNums=" + followNums + ", grade=" + grade
					+ ", inteNums=" + inteNums + ", penName=" + penName
					+ ", pic=" + pic + ", sex=" + sex + "]";
		}
	}
}

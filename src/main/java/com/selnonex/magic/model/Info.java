/*
 * Plain holder of user profile values, all strings; toString lists every field by name, and
 * LoginResult carries one as its data.
 */
package com.selnonex.magic.model;

// 登录
public class Info {
	public String uid;
	public String fansNums;
	public String followNums;
	public String grade;
	public String inteNums;
	public String penName;
	public String pic;
	public String sex;

	@Override
	public String toString() {
		return "Info [uid=" + uid + ", fansNums=" + fansNums + ", followNums="
				+ followNums + ", grade=" + grade + ", inteNums=" + inteNums
				+ ", penName=" + penName + ", pic=" + pic + ", sex=" + sex
				+ "]";
	}
}

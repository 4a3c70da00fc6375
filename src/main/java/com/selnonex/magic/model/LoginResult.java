/*
 * Login reply model extending BaseJsonInfo; toString embeds data through Info.toString.
 */
package com.selnonex.magic.model;

// 登录
public class LoginResult extends BaseJsonInfo {
	public  String code;//状态码 1请求成功 0请求失败
	public  String msg;//code值为0时错误信息
	
	public Info data;
	
	@Override
	public String toString() {
		return "LoginResult [code=" + code + ", msg=" + msg + ", data=" + data
				+ "]";
	}
	

}

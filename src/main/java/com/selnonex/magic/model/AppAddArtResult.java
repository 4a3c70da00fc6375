/*
 * Reply model extending BaseJsonInfo; its public field names are the JSON keys.
 */
package com.selnonex.magic.model;

import java.util.List;

//app端添加范文收藏接口
public class AppAddArtResult extends BaseJsonInfo{
	public String code;//0请求失败 1请求成功
	public String msg;//code等于0时的错误信息
	public List<String> data;
	
	
}

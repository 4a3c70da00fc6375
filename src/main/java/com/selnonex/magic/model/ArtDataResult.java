package com.selnonex.magic.model;

import java.util.List;

/*热词json*/
public class ArtDataResult extends  BaseJsonInfo{
	public String code;//状态
	
	public Content data;//主题
	
	public String msg;//错误信息

	/**
	 * Inner class filled from the data object. Either list may be null.
	 */
	public class Content{
	
		public List<Title> hems;//热词
		
		public List<Title> active;//获取范文话题
	}

	
}

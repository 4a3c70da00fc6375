/*
 * Reply model for the article list Rejection shows; each Art's addtime is read there as epoch
 * seconds in a string.
 */
package com.selnonex.magic.model;

import java.util.List;

//我的作文
public class MyCompositionResult extends BaseJsonInfo{
	public String code;
	public String msg;
	public List<Art> data;
	
	public class Art{
		public String id;
		public String addtime;
		public String title;
		public String cate;
		public String active;

	}
	
}

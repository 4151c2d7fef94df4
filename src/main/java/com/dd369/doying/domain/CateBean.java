/*
 * Category entry for the home page, carrying name, url, page and resource id.
 */
package com.dd369.doying.domain;

/**
 * 首页上的分类实体类
 */
public class CateBean extends BaseModel {

	private static final long serialVersionUID = 1L;
	public String type;// 1商品2店铺3宾馆4企业5生鲜超市
	public String name;
	public String rn;
	public String url;
	public int page;
	public int resId;

	public int shopType;
}

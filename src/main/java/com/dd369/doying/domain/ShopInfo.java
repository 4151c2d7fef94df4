/*
 * Shop-owner record extending BaseModel, with public String fields for name, contact channels,
 * image and ids that callers read and write directly.
 */
package com.dd369.doying.domain;

public class ShopInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	public String CUS_NAME;
	
	public String IS_DYB;
	
	public String MOBILE;
	
	public String QQ;
	
	public String WECHAT;
	
	public String TYPES;
	
	public String IMG;
	
	public String DUODUO_ID;
	
	public String PHONE;
	
	public String WECHAT_UNIONID;
	
	public String CUSTOMER_ID;
	
}

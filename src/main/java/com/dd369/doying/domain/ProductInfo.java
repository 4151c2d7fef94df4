/*
 * Holds one product's details as public strings, its shop both as a nested ShopInfo object and as
 * the SHOPINFO string, and its attribute lists.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String NAME;
	public String PRODUCT_ID;
	public String PRODUCT_MARKET_PRICE;
	public String A_PRICE;
    public String REALPAY;
	public String PRODUCT_PRICE;
	public String PRICE;
	public String SHOP_ID;
	public String MULTI_ATTR_PRICE;
	public String PRODUCT_NAME;
	public String PRODUCT_VIDEO;
	public String PRODUCT_PIC;
	public String PV;
	public String P_PV;
	public String J_PV;
	public String SHOP_TITLE;
	public String TYPES;
	public String PROVINCE;
	public String PNUM;
	public String PIC1;
	public String PIC2;
	public String PIC3;
	public String PIC4;
	public String PROD_TYPE;
	public String PROD_STATE;
	public String IS_DYB_PRODUCT;
	public String TYPE_ID;
	public String CITY;
	public String INTRO;
	public String MAIL_PRICE;
	public String IS_SALE;
	public String SALE_NUM;
	public String IS_MULTIATTR;
	public String BUY_TYPE;
	public String CLICK;
	public String ADDRESS;
	public String INSTRUCTIONS;
	public String SHOP_INFO;
	public String SHOP_STATE;
	public String ATTR;
	public String ATTR_PROPERTY;
	
	public String P2;
	public String HTMLPATH;
//关联商家信息
	public ShopInfo SHOP_CUS_INFO;
	public String SHOPINFO;
	
	
	/**
	 * proIntro is the only lower-case field name here, so any mapping by field name must use
	 * exactly this spelling.
	 */
	public String proIntro;
	
	/**
	 * Both attribute lists start empty, so a product without attributes iterates as zero entries
	 * instead of null.
	 */
	public ArrayList<AttrBean> MULTI_ATTR = new ArrayList<AttrBean>();
	public ArrayList<MulAttrBean> MULTI_ATTR_PROPERTY = new ArrayList<MulAttrBean>();
	public String CTL;
	public String TOTALEBI;
}

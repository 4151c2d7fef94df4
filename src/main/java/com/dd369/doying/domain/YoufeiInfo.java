/*
 * Serializable product entry with purchase quantity, prices, gift fields and shop data as public
 * Strings, plus running numeric totals and a list of YfInfo price rows.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class YoufeiInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String YOUHUI;
	// ATTR
	public String ATTR;
	// TOTAL_EBI
	public String TOTAL_EBI;
	// 商品图片
	public String PIC;
	// 商品名字
	public String NAME;
	// 价格
	public String PRICE;

	public String PV;
	public String ID;
	public String CTL;
	public String TYPES;
	// 购买数量
	public String NUM;
	// 1是已经通过打工选货选中了，0是还没呢
	public String IS_TAKE;
	// A_PRICE
	public String A_PRICE;
	// 1是属于有下单权限的楼下用户，0是没有
	public String IS_USE;
	/**
	 * These four totals are primitives, so they start at 0 rather than null, unlike the String
	 * fields around them.
	 */
	public int allNum;
	public double allPrice;
	public double allDYB;
	public double allDYBE;
	public String BUY_TYPE;
	public String TOTAL;
	public String HTMLPATH;
	
	public String VIP_PRICE;
	public String DYB;
	// EBI字段表示送富货币的字段
	public String EBI;
	// CASH字段表示送现金的字段
	public String CASH;
	// KEDI字段表示有多少可抵用的值
	public String KEDI;
	// SHOP_ID用户送多应币用的
	public String SHOP_ID;
	public String SHOP_FEE;
	public String SHOP_TITLE;
	// 送富货币字段
	public String SEND_E;
	// 送可抵字段
	public String SEND_K;
	// 送余额字段
	public String SEND_P;
	// 送多应币字段
	public String SEND_T;
	// 送优惠券字段
	public String SEND_N;
	// 送总的招财字段
	public String SEND_Z;
	
	
	/**
	 * Each instance gets its own empty list, so it is non-null until a caller assigns the public
	 * field to something else.
	 */
	public ArrayList<YfInfo> PRICE_LIST = new ArrayList<YfInfo>();

}

/*
 * Holds one product line of an order: prices and paid amounts, buyer, receiver and address, shop,
 * payment and shipping details. Every field is a public string, and the class has no logic.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

/**
 * 商品的 实体
 * */
public class MiddeOrderInfo_productlist implements Serializable {
	private static final long serialVersionUID = 1L;
	public  String PRODUCT_ID;
	public  String IS_PAY;
	public  String PV_PRICE;
	public  String CASH_PRICE;
	public  String RN;
	public  String DYB_B;
	public  String ISLPQ;
	public  String ATTR;
	public  String PROD_NAME;
	public  String WULIU_CODE;
	public  String RECEIPT;
	public  String RECEIVER;
	public  String TOTAL_PAY;
	public  String CITY;
	public  String SHOP_TITLE;
	public  String LPQ_PV;
	public  String ORDER_PRICE;
	public  String ADDRESS;
	public  String ISSHIFT;
	public  String DYB_A;
	public  String STATE;
	public  String MOBILE;
	public  String CTL;
	public  String IN_DATE;
	public  String NEWSTATE;  // O订单已生成  P已发货 W未确认
	public  String PIC;
	public  String WULIU_NAME;
	/**
	 * Price and amount fields are strings, so sums or comparisons need parsing first, and a null
	 * or empty value makes Double.parseDouble throw.
	 */
	public  String PRICE;
	public  String COME_PRICE;
	public  String CUSTOMER_ID;
	public  String AMOUNT;
	public  String TYPES;
	public  String PAY_WAY;
	public  String LPQ_E;
	public  String CS_LOG;  //          快递日志
	public  String CS;              //快递状态标记
	public  String SEND_TYPE;
	public  String SEND_MONEY;
	public  String MOD_PRICE;
	public  String ORDER_ID;
	public  String PAY_MAN;
	public  String PAY_SHOP;
	public  String LPQ_B;
	public  String HTMLPATH;
	public  String SHOP_ID;
	public  String DISTRICT;
	public  String WULIU_NUMBER;

	public  String PROVINCE;
	public  String FROM_WHERE;
	public  String HOW_PAY;
}

/*
 * Holds one order with payment, state, seller, delivery and room fields, and the products it
 * contains in PRODUCT_LIST.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我得消费列表  --百货、住宿共用
 * */
public class MiddeOrderInfo_new implements Serializable {
	private static final long serialVersionUID = 1L;
	public  String OFFLINE_ORDER_ID;
	public  String OFFLINE_ORDER_STATE;
	/**
	 * Amounts such as PAY_RMB and TOTAL_PRICE are strings, so they must be parsed before any
	 * arithmetic.
	 */
	public  String PAY_RMB;
	public  String MID_ORDER_STATE;
	public  String PAY_ID;
	public  String CREATOR;
	public  String CREATE_DATE;
	public  String PROD_E;
	public  String CTL;
	public  String SHOP_MOBILE;
	public  String TOTAL_PRICE;
	public  String ROOM_TIME;
	public  String PAY_WAY;
	public  String SEND_TIME;
	public  String ROOMNO;
	public  String STATE;
	public  String POST;
	public  String SELLER_NAME;
	public  String RN;
	public  String DYB_B;
	public  String SHOP_MIDDER_ORDER_ID;
	public  String ORDER_PWD;
	public  String SELLER_DUODUOID;
	public  String MOBILE;
	public  String ORDER_STATE;
	public  String ORDER_TIME;
	public  String ADDRESS;

	public  String ORDER_PRICE;
	
	public  String DYB_A;
	public  String ROOM_NAME;
	public  String PROD_PRICE;
	public  String SELLER_ID;
	public  String PHONE;
	public  String COME_PRICE;
	public  String PRESENT_E;
	public  String ORDER_ID;
	/**
	 * Starts empty rather than null, so an order with no products iterates as zero items.
	 */
	public ArrayList<MiddeOrderInfo_productlist> PRODUCT_LIST = new ArrayList<MiddeOrderInfo_productlist>();
}

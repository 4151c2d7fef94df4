/*
 * Serializable flat record of one submitted order line: order, product and shop ids, quantity,
 * unit and modified prices, picture, and several pricing, coupon, invoice and money fields.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class SubmitRootInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String orderId;
	public String prodName;
	public String in_date;
	public String shopId;
	public String productId;
	/**
	 * Quantity and all prices are Strings here, so any totals must be parsed by the code that
	 * reads them.
	 */
	public String nums;
	public String shopName;
	public String perPrice;
	public String modPrice;
	public String pic;
	public String ATTR;
	public String CTL;
	public String pv_price;
	public String LPQ_PV;
	public String is_lpq;
	public String LPQ_B;
	public String LPQ_E;
	public String DYB_A;
	public String DYB_B;
	public String youhui;

	// 多应币
	public String duoying_money;

	// 发票信息
	public String receipt;
	public String sendMoney;

	public String ORDER_PRICE;

}

/*
 * Holds one product id with its total, price, market price and count, read and written through
 * accessors.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class CartInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String   productid;  //商品
	private double    totalebi;   //总交易量
	public String getProductid() {
		return productid;
	}
	public void setProductid(String productid) {
		this.productid = productid;
	}
	public double getTotalebi() {
		return totalebi;
	}
	public void setTotalebi(double totalebi) {
		this.totalebi = totalebi;
	}
	public double getPrice() {
		return price;
	}
	/**
	 * Takes a float that widens into the double field, so the value keeps float precision; 0.1f
	 * reads back as about 0.10000000149.
	 */
	public void setPrice(float price) {
		this.price = price;
	}
	public double getMarketprice() {
		return marketprice;
	}
	public void setMarketprice(float marketprice) {
		this.marketprice = marketprice;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	private double    price;
	private double    marketprice;
	private int  count;
	
	
}

/*
 * Holds one cart line whose fields match the gwc1 columns, plus isEdtor and isGourpChoosed, which
 * have no column.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class CartGInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * flag starts as "0" and ctl as "1", while isChoosed starts false although the gwc1 column
	 * defaults to 1.
	 */
	public String flag = "0";
	public String ctl = "1";
	
	
	public int _id;
	public String pro_id;
	public String pro_name;
	public String pro_price;
	public String pro_types;
	public String attr;
	public String num;
	public String total_ebi;
	public String payway;
	public String picurl;
	public String shopid;
	public String shopname;
	public double price;
	public double dyb;
	public double dybe;
	public boolean isChoosed;
	public String shop_ddid;
	public String isshopdyb;
	public boolean isEdtor;
	public String province;
	public String city;
	public String address;
	public boolean isGourpChoosed;
}

/*
 * A serializable record of twenty-four public String fields keyed by ORDER_ID. They hold address
 * parts (PROVINCE, CITY, DISTRICT, ADDRESS), amounts such as PRICE, MOD_PRICE, PV_PRICE and
 * SEND_MONEY, and times such as IN_DATE, PAY_TIME and RECKON_TIME. All of them are text, so any
 * total has to be computed after parsing.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class OrderDirInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public String ADDRESS;
    public String AMOUNT;
    public String CITY;
    public String DISTRICT;
    public String IN_DATE;
    public String MOBILE;
    public String MOD_PRICE;
    public String ORDER_ID;
    public String PAY_TIME;
    public String PAY_WAY;
    public String PHONE;
    public String POST;
    public String PRICE;
    public String PROD_NAME;
    public String PROVINCE;
    public String PV_PRICE;
    public String RECEIPT_TITLE;
    public String RECEIVER;
    public String RECKON_TIME;
    public String SEND;
    public String SEND_MONEY;
    public String SHOP_NAME;
    public String YOUHUI;
}

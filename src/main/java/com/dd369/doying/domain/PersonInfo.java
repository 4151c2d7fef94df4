/*
 * Serializable holder of a customer's profile and account fields, all as strings, including
 * CUS_PASS and PWD2.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class PersonInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String CUSTOMER_ID;
	public String CUS_NAME;
	
	public String CUS_PASS;
	public String IDCARD;
	public String MOBILE;
	public String MONEY_ACCOUNT;
	public String PWD2;
	public String PHONE;
	public String NICKNAME;
	public String QQ;
	public String SEX;
	public String TYPES;
	public String EMAIL;
	public String ADDRESS;
}

/*
 * Carries the customer fields obtained at login and converts them to and from one dash-joined
 * string. toString joins the five fields in a fixed order, and parse splits that string back in
 * the same order. Both must keep this order, so adding a field means changing both methods.
 */
package com.dd369.doying.domain;

import android.util.Log;

import java.io.Serializable;

/**
 * 登录所获取的客户信息
 * 
 */
public class CustomerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

    private String customerId;
	private String duoduoId;
	private String customerType;
	private String isShift;
	private String pwd2;

	public String getIsShift() {
		return isShift;
	}

	public void setIsShift(String isShift) {
		this.isShift = isShift;
	}

	public String getPwd2() {
		return pwd2;
	}

	public void setPwd2(String pwd2) {
		this.pwd2 = pwd2;
	}

	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getDuoduoId() {
		return duoduoId;
	}
	public void setDuoduoId(String duoduoId) {
		this.duoduoId = duoduoId;
	}
	public String getCustomerType() {
		return customerType;
	}
	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}
	
	public CustomerInfo() {
		
	}
	
	public CustomerInfo(String customerId, String duoduoId,
			String customerType, String isShift, String pwd2) {
		this.customerId = customerId;
		this.duoduoId = duoduoId;
		this.customerType = customerType;
		this.isShift = isShift;
		this.pwd2 = pwd2;
	}

	@Override
	public String toString() {
		// With id 12, duoduoId d1, type 2, isShift 0 and an empty pwd2, this gives "12-d1-2-0-"; a
		// null field is written as the text "null", and parse reads it back as that text.
		return customerId + "-" + duoduoId + "-" + customerType + "-" + isShift + "-" + pwd2;
	}
	
	
	/**
	 * A null value throws NullPointerException; fewer than five parts throws
	 * ArrayIndexOutOfBoundsException, and an empty string yields one part.
	 */
	public static CustomerInfo parse(String value) {
		// Needs at least five parts. A field containing "-" shifts the later fields. The limit -1
		// keeps trailing empty parts, so an empty pwd2 is read back as "".
		String[] strings = value.split("-", -1);
		// pwd2 (strings[4]) is not logged
		Log.i("strings", 
				strings[0] + "-" + strings[1] + "-" + strings[2] + "-" + strings[3]);
		CustomerInfo customerInfo = new CustomerInfo();
		customerInfo.setCustomerId(strings[0]);
		customerInfo.setDuoduoId(strings[1]);
		customerInfo.setCustomerType(strings[2]);
		customerInfo.setIsShift(strings[3]);
		customerInfo.setPwd2(strings[4]);		
		return customerInfo;
	}
	
	
	
}

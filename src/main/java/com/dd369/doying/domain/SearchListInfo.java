/*
 * Serializable record for one search-result product, with name, id, picture, several price fields,
 * shop title and types. It is filled and read only through its getter and setter pairs, each of
 * which stores or returns its String field unchanged.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class SearchListInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
	 * field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	// PV
	private String PV;
	// 市场价格
	private String PRODUCT_MARKET_PRICE;
	// HTMLPATH
	private String HTMLPATH;
	// A_PRICE
	private String A_PRICE;
	// 商品名称
	private String PRODUCT_NAME;
	/**
	 * Every value, prices included, is held as a String, so callers must parse numbers themselves
	 * before doing any arithmetic.
	 */
	private String PRODUCT_ID;
	private String PRODUCT_PIC;
	private String PRODUCT_PRICE;
	private String REALPAY;
	private String IS_ATTR;
	private String RN;
	private String SHOP_TITLE;
	private String TYPES;

	public String getRN() {
		return RN;
	}

	public void setRN(String rN) {
		this.RN = rN;
	}

	public String getSHOP_TITLE() {
		return SHOP_TITLE;
	}

	public void setSHOP_TITLE(String sHOP_TITLE) {
		this.SHOP_TITLE = sHOP_TITLE;
	}

	public String getTYPES() {
		return TYPES;
	}

	public void setTYPES(String tYPES) {
		this.TYPES = tYPES;
	}

	public String getIS_ATTR() {
		return IS_ATTR;
	}

	public void setIS_ATTR(String iS_ATTR) {
		this.IS_ATTR = iS_ATTR;
	}

	public String getPRODUCT_PIC() {
		return PRODUCT_PIC;
	}

	public void setPRODUCT_PIC(String pRODUCT_PIC) {
		this.PRODUCT_PIC = pRODUCT_PIC;
	}

	public String getPV() {
		return PV;
	}

	public void setPV(String pV) {
		this.PV = pV;
	}

	public String getPRODUCT_MARKET_PRICE() {
		return PRODUCT_MARKET_PRICE;
	}

	public void setPRODUCT_MARKET_PRICE(String pRODUCT_MARKET_PRICE) {
		this.PRODUCT_MARKET_PRICE = pRODUCT_MARKET_PRICE;
	}

	public String getHTMLPATH() {
		return HTMLPATH;
	}

	public void setHTMLPATH(String hTMLPATH) {
		this.HTMLPATH = hTMLPATH;
	}

	public String getA_PRICE() {
		return A_PRICE;
	}

	public void setA_PRICE(String a_PRICE) {
		this.A_PRICE = a_PRICE;
	}

	public String getPRODUCT_NAME() {
		return PRODUCT_NAME;
	}

	public void setPRODUCT_NAME(String pRODUCT_NAME) {
		this.PRODUCT_NAME = pRODUCT_NAME;
	}

	public String getPRODUCT_ID() {
		return PRODUCT_ID;
	}

	public void setPRODUCT_ID(String pRODUCT_ID) {
		this.PRODUCT_ID = pRODUCT_ID;
	}

	public String getPRODUCT_PRICE() {
		return PRODUCT_PRICE;
	}

	public void setPRODUCT_PRICE(String pRODUCT_PRICE) {
		this.PRODUCT_PRICE = pRODUCT_PRICE;
	}

	public String getREALPAY() {
		return REALPAY;
	}

	public void setREALPAY(String rEALPAY) {
		this.REALPAY = rEALPAY;
	}

	/**
	 * NAME is declared after the accessors and is separate from PRODUCT_NAME; the two fields are
	 * set independently.
	 */
	private String NAME;

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String nAME) {
		this.NAME = nAME;
	}

}

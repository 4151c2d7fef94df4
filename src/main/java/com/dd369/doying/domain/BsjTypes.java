/*
 * Serializable holder of a type entry's name, id, path, count, product type and four logo strings.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class BsjTypes implements Serializable {
	private static final long serialVersionUID = 1L;
	public String IND_NAME;
	public String IND_ID;
	public String IND_PATH;
	public String IND_DESC_NUM;
	public String PRODUCT_TYPE;

	public String SMALL_LOGO;
	public String LOGO;
	public String APP_LOGO;
	public String APP_SMALL_LOGO;

	public BsjTypes() {

	}

	/**
	 * Assigns each of the nine arguments to the field of the same name in order; the no-argument
	 * constructor leaves every field null.
	 */
	public BsjTypes(String iND_NAME, String iND_ID, String iND_PATH,
			String iND_DESC_NUM, String pRODUCT_TYPE, String sMALL_LOGO,
			String lOGO, String aPP_LOGO, String aPP_SMALL_LOGO) {
		super();
		IND_NAME = iND_NAME;
		IND_ID = iND_ID;
		IND_PATH = iND_PATH;
		IND_DESC_NUM = iND_DESC_NUM;
		PRODUCT_TYPE = pRODUCT_TYPE;
		SMALL_LOGO = sMALL_LOGO;
		LOGO = lOGO;
		APP_LOGO = aPP_LOGO;
		APP_SMALL_LOGO = aPP_SMALL_LOGO;
	}

}

/*
 * Serializable holder of a shop title, company id and registration date.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class ExpandSupperInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String SHOP_TITLE;
	public String COMPANYID;
	public String REG_DATE;
}

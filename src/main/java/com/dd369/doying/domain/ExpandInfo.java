/*
 * Serializable holder of one member's type, name, contact details, fee, level, area and FATHER_ID.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class ExpandInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String TYPES;
	public String CUS_NAME;
	public String QQ;
	public String DUODUO_ID;
	public String EMAIL;
	public String FEE;
	public String LEVEL_NAME;
	public String AREA;
	public String FATHER_ID;
	public String MOBILE;
}

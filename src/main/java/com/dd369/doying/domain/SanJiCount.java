/*
 * Six Strings that pair DUODUO_ID with FATHER_ID and keep LEV and REG_DATE as text; the element
 * type of SanJiList.root.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class SanJiCount implements Serializable {
    private static final long serialVersionUID = 1L;
    public String CUS_NAME;
    public String DUODUO_ID;
    public String FATHER_ID;
    public String LEV;
    public String MOBILE;
    public String REG_DATE;
}

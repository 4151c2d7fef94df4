/*
 * Three Strings: DUODUO_ID, GRAP_DATE and PROD_E. Here PROD_E is text, whereas RedPBean declares a
 * float field of the same name.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class RedPackRecodeBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String DUODUO_ID;
    public String GRAP_DATE;
    public String PROD_E;
}

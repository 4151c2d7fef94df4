/*
 * Serializable record of five public string fields, including ORDER_ID and USABLE, with no methods
 * of its own.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class ShopDFInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String MOBILE;
    public String ORDER_ID;
    public String PROD_NAME;
    public String RECEIVER;
    public String USABLE;
}

/*
 * Serializable record of six public string fields, among them SHOP_ID and DUODUO_ID; it has no
 * methods.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class ShopChildInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String ADDRESS;
    public String CITY;
    public String DUODUO_ID;
    public String MOBILE;
    public String SHOP_ID;
    public String SHOP_NAME;
}

/*
 * Serializable record of six public string fields, including ORDER_ID, SHOP_ID and SHOP_DUODUO_ID,
 * with no methods.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class YDFoodBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String ORDER_ID;
    public String ROOMNO;
    public String ROOM_NAME;
    public String SHOP_DUODUO_ID;
    public String SHOP_ID;
    public String SHOP_NAME;
}

/*
 * Serializable record of seven strings, from ORDER_ID through SHOP_ID, all null until assigned.
 * SEQ is kept as text.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class FoodRoomBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String ORDER_ID;
    public String ROOM_CODE;
    public String ROOM_NAME;
    public String ROOM_TYPE;
    public String SEQ;
    public String SHOP_DUODUO_ID;
    public String SHOP_ID;
}

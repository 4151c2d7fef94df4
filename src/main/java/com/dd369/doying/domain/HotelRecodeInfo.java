/*
 * A serializable record of nine public String fields, with START_TIME and END_TIME kept as text;
 * it is the element type of HotelRecodeListInfo.root.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class HotelRecodeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String CHECKIN_MOBILE;
    public String CHECKIN_NAME;
    public String CONFIRM;
    public String END_TIME;
    public String PASSWD;
    public String ROOM_NAME;
    public String ROOM_TYPE;
    public String SHOP_NAME;
    public String START_TIME;
}

/*
 * A serializable record of eleven public String fields. ROOM_TIME and ROOM_TIME2 are two separate
 * text values, and MINI_CONSUME and ROOM_CAPACITY are text that callers must parse before
 * arithmetic.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class RecordDingfangRootInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String BUSIHOURS;
    public String DD_TIME;
    public String DUODUO_ID;
    public String MINI_CONSUME;
    public String MOBILE;
    public String MO_STATE;
    public String ROOM_CAPACITY;
    public String ROOM_CODE;
    public String ROOM_NAME;
    public String ROOM_TIME;
    public String ROOM_TIME2;
}

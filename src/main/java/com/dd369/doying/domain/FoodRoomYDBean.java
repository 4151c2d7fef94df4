/*
 * A serializable row of eight public String fields and the element type of FoodRoomYDList.root;
 * numeric-looking values such as MINI_CONSUME and ROOM_CAPACITY stay text, so callers must parse
 * them before any arithmetic.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class FoodRoomYDBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String ID;
    public String IS_TOILET;
    public String IS_WINDOW;
    public String MINI_CONSUME;
    public String REMARK;
    public String ROOM_CAPACITY;
    public String ROOM_CODE;
    public String ROOM_NAME;
}

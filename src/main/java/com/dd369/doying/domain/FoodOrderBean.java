/*
 * Serializable order line made of public string fields, STATE among them, plus tcList. Because
 * tcList is a list of further FoodOrderBean records, a line can nest others to any depth.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class FoodOrderBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public String AMOUNT;
    public String ATTACH_NAME;
    public String DISCOUNT;
    public String ID;
    public String ISLINE;
    public String IS_CUSTOM;
    public String IS_FREE;
    public String IS_TUANGOU;
    public String IS_WAIT;
    public String MARK;
    public String NAME;
    public String NEED_WEIGHT;
    public String ORDER_ID;
    public String PRICE;
    public String PRODUCT_ID;
    public String PRODUCT_TYPE1;
    public String PRO_ATTR;
    public String PRO_TYPE;
    public String SO_ROWID;
    public String TC_ID2;
    public String UNIT;
    public String UNIT_PRICE;
    /**
     * This list starts empty, so a line with no nested entries reads as size zero rather than
     * null.
     */
    public ArrayList<FoodOrderBean> tcList = new ArrayList<>();
}

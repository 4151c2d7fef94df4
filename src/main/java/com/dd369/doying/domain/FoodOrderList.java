/*
 * Serializable order reply holding STATE, MESSAGE and an int TOTALNUM, order-level string fields
 * such as prices, charges and room, and a root list of FoodOrderBean lines.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class FoodOrderList implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public String MESSAGE;
    public int TOTALNUM;
    public String CUS_MOBILE;
    public String CUS_NAME;
    public String DISCOUNT;
    public String EXTRA_CHARGE;
    public String IN_DATE;
    public String IS_PRINT;
    public String MARK;
    public String OFFLINE_PRICE;
    public String ONLINE_PRICE;
    public String OPERATOR;
    public String ORDER_ID;
    public String ORDER_STATE;
    public String PAY_OPERATOR;
    public String PAY_WAY;
    public String ROOMNO;
    public String ROOM_NAME;
    public String SERVICE_CHARGE;
    public String TOTAL_PRICE;
    public String TUANGOU;
    /**
     * This list is created empty, so an order with no lines iterates zero times instead of failing
     * on null.
     */
    public ArrayList<FoodOrderBean> root = new ArrayList<>();
}

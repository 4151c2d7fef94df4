/*
 * Serializable record mixing int fields such as BUY_NUM, ORDER_STATE and UNIT_PRICE with strings,
 * plus a PRODUCT_LIST of YiYuanProBean starting empty; unset ints read as 0.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class YiYuanBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public int BUY_NUM;
    public String LOTTERY_CODE;
    public String LOTTERY_CUS_NAME;
    public String LOTTERY_DUODUO_ID;
    public String LOTTERY_TIME;
    public String ORDER_ID;
    public String ORDER_NAME;
    public int ORDER_STATE;
    public String PIC;
    public ArrayList<YiYuanProBean> PRODUCT_LIST = new ArrayList<>();
    public int TOTAL_NUM;
    public int UNIT_PRICE;
}

/*
 * Serializable record combining int fields such as BUY_NUM, MY_BUY_NUM, MY_CAN_NUM, IS_USE and
 * ORDER_STATE with several strings and a PRODUCT_LIST of YiYuanProBean that starts empty; ints
 * left unset read 0.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class YiYuanDirBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public int BUY_NUM;
    public String CREATE_TIME;
    public int IS_USE;
    public String LOTTERY_CUS_NAME;
    public String LOTTERY_DUODUO_ID;
    public String LOTTERY_TIME;
    public int MY_BUY_NUM;
    public int MY_CAN_NUM;
    public String ORDER_ID;
    public String ORDER_NAME;
    public int ORDER_STATE;
    public ArrayList<YiYuanProBean> PRODUCT_LIST = new ArrayList<>();
    public String SSE;
    public int TOTAL_NUM;
    public int UNIT_PRICE;
}

/*
 * Serializable record with int fields BUY_NUM, MY_BUY_NUM, ORDER_STATE, TOTAL_NUM and UNIT_PRICE,
 * strings such as CUS_NAME and LOTTERY_CODE, and a PRODUCT_LIST of YiYuanProBean created empty;
 * unset ints read 0.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class YiYuanRecordBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public int BUY_NUM;
    public String CUS_NAME;
    public String DUODUO_ID;
    public String LOTTERY_CODE;
    public String LOTTERY_CUS_NAME;
    public String LOTTERY_DUODUO_ID;
    public int MY_BUY_NUM;
    public String ORDER_ID;
    public String ORDER_NAME;
    public int ORDER_STATE;
    public ArrayList<YiYuanProBean> PRODUCT_LIST = new ArrayList<>();
    public int TOTAL_NUM;
    public int UNIT_PRICE;
}

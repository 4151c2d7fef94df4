/*
 * Holds the floats MY_RP_AMOUNT and RP_AMOUNT, an int RP_NUM, and an RP_LIST of RedPackRecodeBean
 * that starts empty; RP_NUM is not tied to RP_LIST.size().
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class RedPRecodeBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public float MY_RP_AMOUNT;
    public float RP_AMOUNT;
    public ArrayList<RedPackRecodeBean> RP_LIST = new ArrayList<>();
    public int RP_NUM;
}

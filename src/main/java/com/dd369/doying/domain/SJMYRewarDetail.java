/*
 * A serializable record of eighteen public fields. Most are Strings grouped in numbered sets of
 * three, such as DUODUO_ID_1 to DUODUO_ID_3, AWARD_DYB_1 to AWARD_DYB_3 and AWARD_E_1 to
 * AWARD_E_3. Alongside these sit single AWARD_DATE, AWARD_FROM, AWARD_TYPE, CUSTOMER_ID, ORDER_ID
 * and ORDER_PRICE values, and nothing here checks that a set is complete.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class SJMYRewarDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    public float A1;
    public float A2;
    public float A3;
    public String AWARD_DATE;
    public String AWARD_DYB_1;
    public String AWARD_DYB_2;
    public String AWARD_DYB_3;
    public String AWARD_E_1;
    public String AWARD_E_2;
    public String AWARD_E_3;
    public String AWARD_FROM;
    public String AWARD_TYPE;
    public String CUSTOMER_ID;
    public String DUODUO_ID_1;
    public String DUODUO_ID_2;
    public String DUODUO_ID_3;
    public String ORDER_ID;
    public String ORDER_PRICE;
}

/*
 * A serializable trio of REMAIN, SHOP_DUODUO_ID and SHOP_NAME, the same three fields that
 * MyAccountBean declares.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class RechargeBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String REMAIN;
    public String SHOP_DUODUO_ID;
    public String SHOP_NAME;
}

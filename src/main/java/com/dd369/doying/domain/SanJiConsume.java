/*
 * Six Strings: DUODUO_ID, LEV, MONEY, ORDER_ID, PAY_TIME and SHOP_TITLE. LEV and MONEY are text
 * rather than numbers, so they must be parsed before comparison or sums.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class SanJiConsume implements Serializable {
    private static final long serialVersionUID = 1L;
    public String DUODUO_ID;
    public String LEV;
    public String MONEY;
    public String ORDER_ID;
    public String PAY_TIME;
    public String SHOP_TITLE;
}

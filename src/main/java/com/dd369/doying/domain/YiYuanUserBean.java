/*
 * Serializable record of three strings, DUODUO_ID, NICKNAME and ORDER_TIME; the time is text.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class YiYuanUserBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String DUODUO_ID;
    public String NICKNAME;
    public String ORDER_TIME;
}

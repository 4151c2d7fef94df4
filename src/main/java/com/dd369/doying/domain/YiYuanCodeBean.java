/*
 * Serializable record with one string field, LOTTERY_CODE, and no logic.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class YiYuanCodeBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String LOTTERY_CODE;
}

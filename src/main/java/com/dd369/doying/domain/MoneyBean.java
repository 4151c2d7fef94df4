/*
 * A serializable record of three String fields, A_RECORD, TOTAL_MONEY_A and TOTAL_MONEY_B, all
 * kept as text.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class MoneyBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String A_RECORD;
    public String TOTAL_MONEY_A;
    public String TOTAL_MONEY_B;
}

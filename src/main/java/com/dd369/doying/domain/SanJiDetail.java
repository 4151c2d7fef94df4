/*
 * A serializable record of eight Strings. Here AWARD_DYB and AWARD_E are single values, unlike the
 * numbered sets of three in SJMYRewarDetail.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class SanJiDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    public String AWARD_DATE;
    public String AWARD_DYB;
    public String AWARD_E;
    public String AWARD_FROM;
    public String AWARD_LEVEL;
    public String AWARD_TYPE;
    public String CUSTOMER_ID;
    public String ORDER_ID;
}

/*
 * Serializable record of five String fields. BBJYInfo has the same field names but is a separate
 * type.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class ABJYInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String ADD_MONEY;
    public String ADD_TIME;
    public String ORDER_ID;
    public String REMARK;
    public String TOTAL_MONEY;
}

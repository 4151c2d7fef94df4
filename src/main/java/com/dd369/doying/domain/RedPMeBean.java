/*
 * Holds a float MY_RP_AMOUNT, which defaults to 0.0, with ORDER_ID and ORDER_NAME strings.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class RedPMeBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public float MY_RP_AMOUNT;
    public String ORDER_ID;
    public String ORDER_NAME;
}

/*
 * Serializable record of four strings, ADD_PV, ADD_TIME, END_TIME and ORDER_ID. The times are kept
 * as text.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class EBJYInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String ADD_PV;
    public String ADD_TIME;
    public String END_TIME;
    public String ORDER_ID;
}

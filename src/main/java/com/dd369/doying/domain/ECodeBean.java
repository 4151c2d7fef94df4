/*
 * Serializable record of three strings, ADD_PV, END_TIME and ORDER_ID, each null until assigned.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class ECodeBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String ADD_PV;
    public String END_TIME;
    public String ORDER_ID;
}

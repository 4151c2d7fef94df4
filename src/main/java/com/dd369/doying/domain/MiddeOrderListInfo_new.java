/*
 * Same shape as MiddeOrderListInfo, but its root list holds MiddeOrderInfo_new, so its entries
 * carry no NEWSTATE field.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class MiddeOrderListInfo_new implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public String MESSAGE;
    public int TOTALNUM;
    public ArrayList<MiddeOrderInfo_new> root = new ArrayList<>();
}

package com.dd369.doying.domain;

/**
 * An order of the older order list: MiddeOrderInfo_new plus its return state.
 */
public class MiddeOrderInfo extends MiddeOrderInfo_new {
    private static final long serialVersionUID = 1L;
    public String NEWSTATE;
}

package com.dd369.doying.domain;

/**
 * An order line; the same record as MiddeOrderInfo_productlist.
 */
public class SmallOrderInfo extends MiddeOrderInfo_productlist {
    private static final long serialVersionUID = 1L;
}

package com.dd369.doying.domain;

/**
 * A paid order; the same record as MiddeOrderInfo_new.
 */
public class PaySuccessRootInfo extends MiddeOrderInfo_new {
    private static final long serialVersionUID = 1L;
}

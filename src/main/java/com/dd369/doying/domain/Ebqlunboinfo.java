package com.dd369.doying.domain;

/**
 * A banner row of the e-coupon ad list; the same record as IndexHeadBean.
 */
public class Ebqlunboinfo extends IndexHeadBean {
    private static final long serialVersionUID = 1L;
}

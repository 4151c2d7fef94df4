package com.dd369.doying.domain;

/**
 * A brand row of the ad list; the same record as IndexHeadBean.
 */
public class PinPaiInfo extends IndexHeadBean {
    private static final long serialVersionUID = 1L;
}

package com.dd369.doying.domain;

/**
 * A banner row of the ad list; the same record as IndexHeadBean.
 */
public class LunboInfo extends IndexHeadBean {
    private static final long serialVersionUID = 1L;
}

package com.dd369.doying.domain;

/**
 * The paid lottery order handed to the code screen; the same fields as PayBean.
 */
public class CodeBean extends PayBean {
    private static final long serialVersionUID = 1L;
}

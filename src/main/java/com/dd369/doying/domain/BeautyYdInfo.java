/*
 * Serializable row of four strings: BEAUTYNAME, BOOK_DATE, PRO_NAME and STATE_NAME. BeautyYdList
 * lists these.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class BeautyYdInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String BEAUTYNAME;
    public String BOOK_DATE;
    public String PRO_NAME;
    public String STATE_NAME;
}

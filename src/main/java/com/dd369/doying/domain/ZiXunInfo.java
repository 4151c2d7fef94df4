/*
 * Serializable record of five strings, CONTENT, HOT, ID, IN_DATE and TITLE; HOT and IN_DATE are
 * text too.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class ZiXunInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String CONTENT;
    public String HOT;
    public String ID;
    public String IN_DATE;
    public String TITLE;
}

/*
 * Serializable pair of strings, text and val, each null until assigned.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class DYMInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String text;
    public String val;
}

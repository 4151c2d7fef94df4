/*
 * Serializable record with one string field, TOTAL_MONEY, which stays null until assigned.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class DYBBRootInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String TOTAL_MONEY;
}

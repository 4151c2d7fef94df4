/*
 * Serializable record with a single string field, MARQUEE_TITLE, and no logic.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class ShopBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String MARQUEE_TITLE;
}

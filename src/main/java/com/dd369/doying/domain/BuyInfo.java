/*
 * Serializable pair of strings, PIC_URL and PRODUCT_ID, each null until assigned.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class BuyInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String PIC_URL;
    public String PRODUCT_ID;
}

/*
 * Serializable record of eight public fields, all strings, so values such as A_PRICE and VIP_PRICE
 * must be parsed before any arithmetic.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class ShopProInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String A_PRICE;
    public String CASH;
    public String DYB;
    public String NAME;
    public String PIC;
    public String PID;
    public String P_TYPE;
    public String VIP_PRICE;
}

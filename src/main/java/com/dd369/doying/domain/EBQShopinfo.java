/*
 * Serializable record of nine strings, all null until assigned. The several prices are text, so
 * comparing or summing them needs parsing first.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class EBQShopinfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String A_PRICE;
    public String CASH;
    public String DYB;
    public String ID;
    public String MARKET_PRICE;
    public String NAME;
    public String PIC;
    public String TYPES;
    public String VIP_PRICE;
}

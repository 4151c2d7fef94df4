/*
 * A serializable record of fourteen public String fields, with price-like values such as A_PRICE,
 * CASH and VIP_PRICE held as text. The state field is named PR0_STATE, with a digit zero, so any
 * reference must match that spelling.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class MyProFavoriteInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String A_PRICE;
    public String CASH;
    public String DYB;
    public String IS_DYB;
    public String LOGO;
    public String PIC;
    public String PR0_STATE;
    public String PRO_ID;
    public String PRO_NAME;
    public String SHOP_ID;
    public String SHOP_NAME;
    public String SHOP_STATE;
    public String TYPES;
    public String VIP_PRICE;
}

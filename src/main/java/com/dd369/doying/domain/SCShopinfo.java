/*
 * A serializable record of eight upper-case String fields that echo lower-case HomegridInfo names
 * such as a_price, realpay and product_price; the prices stay text.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class SCShopinfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String A_PRICE;
    public String NAME;
    public String PIC_URL;
    public String PRODUCT_ID;
    public String PRODUCT_PRICE;
    public String PV;
    public String REALPAY;
    public String TYPES;
}

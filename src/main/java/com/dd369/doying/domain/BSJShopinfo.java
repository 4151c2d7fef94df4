package com.dd369.doying.domain;

import java.io.Serializable;

public class BSJShopinfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String ADDRESS;
    public String CITY;
    public String DUODUO_ID;
    public String FILEPATH;
    public String IND_ID = ""; // callers that open a shop from a product or the cart leave it unset
    public String IND_NAME;
    public String SHOP_ID;
    public String SHOP_NAME;
}

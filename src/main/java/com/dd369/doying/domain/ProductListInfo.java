/*
 * Pairs STATE with an initially empty root list of ProductInfo; it has no MESSAGE or TOTALNUM
 * field.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductListInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public ArrayList<ProductInfo> root = new ArrayList<>();
}

package com.dd369.doying.domain;

/**
 * A product row of a product list; the same record as ProductInfo.
 */
public class ProductAllInfo extends ProductInfo {
    private static final long serialVersionUID = 1L;
}

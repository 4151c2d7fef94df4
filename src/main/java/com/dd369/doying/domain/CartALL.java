/*
 * Serializable pair of an int count and a double price, both zero until set.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class CartALL implements Serializable {
    private static final long serialVersionUID = 1L;
    public int num;
    public double price;
}

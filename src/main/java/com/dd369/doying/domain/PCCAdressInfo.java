/*
 * Pairs text and value strings with an int postion that defaults to 0.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class PCCAdressInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public int postion;
    public String text;
    public String value;
}

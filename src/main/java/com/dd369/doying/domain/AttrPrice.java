/*
 * Serializable reply with STATE and MESSAGE and paired Max_ and Min_ figures. These are doubles
 * except the String TYPES fields. The attrsStr list of strings starts empty.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class AttrPrice implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public String MESSAGE;
    public double Max_CASH;
    public double Max_LPQ_E;
    public String Max_TYPES;
    public double Max_VIP_PRICE;
    public double Min_CASH;
    public double Min_LPQ_E;
    public String Min_TYPES;
    public double Min_VIP_PRICE;
    public ArrayList<String> attrsStr = new ArrayList<>();
}

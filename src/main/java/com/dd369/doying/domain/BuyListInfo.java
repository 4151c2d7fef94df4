/*
 * Serializable holder of STATE, MESSAGE and a root list of BuyInfo, which starts empty rather than
 * null.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class BuyListInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public String MESSAGE;
    public ArrayList<BuyInfo> root = new ArrayList<>();
}

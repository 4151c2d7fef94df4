/*
 * Pairs a STATE string with an initially empty root list of MoneyBean records.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class MoneyList implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public ArrayList<MoneyBean> root = new ArrayList<>();
}

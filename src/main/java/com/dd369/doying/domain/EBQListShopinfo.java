/*
 * Serializable reply of STATE, a string TOTALNUM and an initially empty root list of EBQShopinfo.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class EBQListShopinfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public String TOTALNUM;
    public ArrayList<EBQShopinfo> root = new ArrayList<>();
}

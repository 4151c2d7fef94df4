/*
 * Pairs STATE with an initially empty root list of RedPBean records.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class RedPList implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public ArrayList<RedPBean> root = new ArrayList<>();
}

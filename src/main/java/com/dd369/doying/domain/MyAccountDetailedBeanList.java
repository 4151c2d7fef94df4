/*
 * Holds STATE, an int TOTALNUM, the list-level Strings HUIKUAN and SPEND, and an initially empty
 * root list of MyAccountDetailedBean rows.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class MyAccountDetailedBeanList implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public int TOTALNUM;
    public String HUIKUAN;
    public String SPEND;
    public ArrayList<MyAccountDetailedBean> root = new ArrayList<>();
}

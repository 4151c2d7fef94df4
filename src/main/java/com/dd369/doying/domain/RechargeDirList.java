/*
 * Holds STATE, an int TOTALNUM, the list-level Strings CZ, RMB and SPEND, and an initially empty
 * root list of RechargeDirBean.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class RechargeDirList implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public int TOTALNUM;
    public String CZ;
    public String RMB;
    public String SPEND;
    public ArrayList<RechargeDirBean> root = new ArrayList<>();
}

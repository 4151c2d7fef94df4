/*
 * Holds STATE, an int TOTALNUM defaulting to 0, and an initially empty root list of RechargeBean.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class RechargeBeanList implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public int TOTALNUM;
    public ArrayList<RechargeBean> root = new ArrayList<>();
}

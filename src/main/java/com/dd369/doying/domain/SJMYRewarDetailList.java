/*
 * Pairs STATE with an initially empty root list of SJMYRewarDetail records.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class SJMYRewarDetailList implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public ArrayList<SJMYRewarDetail> root = new ArrayList<>();
}

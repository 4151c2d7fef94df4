/*
 * Serializable holder of a dybcount string and a root list of DYMInfo that starts empty.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class DYMList implements Serializable {
    private static final long serialVersionUID = 1L;
    public String dybcount;
    public ArrayList<DYMInfo> root = new ArrayList<>();
}

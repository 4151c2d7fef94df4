/*
 * Serializable holder of a STATE string and a root list of DYBBRootInfo, created empty.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class DYBBInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public ArrayList<DYBBRootInfo> root = new ArrayList<>();
}

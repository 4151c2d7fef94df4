/*
 * Holds STATE, MESSAGE, an int TOTALNUM and an initially empty root list of RecordDingfangRootInfo
 * rows.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class RecordDingfangInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public String MESSAGE;
    public int TOTALNUM;
    public ArrayList<RecordDingfangRootInfo> root = new ArrayList<>();
}

/*
 * Holds STATE, an int TOTALNUM, five String counts such as GOOD_COUNT and PIC_COUNT, and an
 * initially empty root list of RatedInfo. The counts are text, and nothing here derives them from
 * the list.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class RatedList implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public int TOTALNUM;
    public String BAD_COUNT;
    public String GOOD_COUNT;
    public String MEDIUM_COUNT;
    public String PIC_COUNT;
    public String RECORD_COUNT;
    public ArrayList<RatedInfo> root = new ArrayList<>();
}

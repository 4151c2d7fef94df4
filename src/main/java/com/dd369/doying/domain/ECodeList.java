/*
 * Serializable reply of STATE, MESSAGE, LPQ_RECORD, an int TOTALNUM that defaults to zero, and an
 * initially empty root list of ECodeBean.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class ECodeList implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public String MESSAGE;
    public int TOTALNUM;
    public String LPQ_RECORD;
    public ArrayList<ECodeBean> root = new ArrayList<>();
}

/*
 * Serializable holder of an ANAME string and a MESSAGE list of strings, which starts empty.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class AttrBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<String> MESSAGE = new ArrayList<>();
    public String ANAME;
}

/*
 * Three Strings, CUSTOMERID, TEXT and VAL, used as rows of SaveNoCardebiInfo.root.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class SaveNoCardebiRootInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String CUSTOMERID;
    public String TEXT;
    public String VAL;
}

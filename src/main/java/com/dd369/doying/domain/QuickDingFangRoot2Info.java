/*
 * A serializable pair of public Strings, BEAUTYNAME and BEAUTYNUM, used as the element of
 * QuickDingFangInfo.root2.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class QuickDingFangRoot2Info implements Serializable {
    private static final long serialVersionUID = 1L;
    public String BEAUTYNAME;
    public String BEAUTYNUM;
}

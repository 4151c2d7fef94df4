/*
 * A serializable record of five String fields, IN_DATE, MARK, REMAIN, RMB and SPEND, all held as
 * text.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class RechargeDirBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String IN_DATE;
    public String MARK;
    public String REMAIN;
    public String RMB;
    public String SPEND;
}

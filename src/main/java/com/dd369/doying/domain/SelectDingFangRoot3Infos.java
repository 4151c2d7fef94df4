/*
 * Serializable holder of eight public string fields with no logic; callers read and write the
 * fields directly.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class SelectDingFangRoot3Infos implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public String ATTR;
    public String DUODUO_ID;
    public String HOLDNUM;
    public String ID;
    public String RN;
    public String ROOMNAME;
    public String ROOMNUM;
}

/*
 * Serializable record of seven String fields, including STATE and MESSAGE, with no list. Every
 * field starts null.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class BsjErjiInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public String MESSAGE;
    public String ADDRESS;
    public String CITY;
    public String FATHER_DUODUO_ID;
    public String GROUPNAME;
    public String ISGROUP;
}

/*
 * Serializable record with two float fields, CASH and DYB, and three strings, ID, PIC and PNAME.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class YiYuanProBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public float CASH;
    public float DYB;
    public String ID;
    public String PIC;
    public String PNAME;
}

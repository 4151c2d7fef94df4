/*
 * Serializable pair of BEAUTYNAME and ID strings, listed by BeautyStaffList.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class BeautyStaffBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String BEAUTYNAME;
    public String ID;
}

/*
 * Serializable pair of CONTID and MENU_NAME strings, listed by BSJhomenewerjiListinfo.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class BSJhomenewerjiinfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String CONTID;
    public String MENU_NAME;
}

/*
 * Serializable row of CONTID, ID, MENU_NAME and SUMMARY strings, listed by BSJhomenewlistinfo.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class BSJhomenewlistRootinfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String CONTID;
    public String ID;
    public String MENU_NAME;
    public String SUMMARY;
}

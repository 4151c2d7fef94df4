/*
 * A serializable record of nine public String fields, with its own per-row STATE and with
 * BOOK_DATE and CREATE_DATE kept as text.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class QuickDingFangSearchingRootInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public String BEAUTYNAME;
    public String BOOK_DATE;
    public String CONTACT_TEL;
    public String CREATE_DATE;
    public String LINKMAN;
    public String PROJECTNAME;
    public String RN;
    public String ROOMNAME;
}

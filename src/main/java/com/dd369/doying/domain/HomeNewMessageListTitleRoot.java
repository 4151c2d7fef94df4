/*
 * A serializable record of six public String fields, including SETNUM, which is held as text and
 * must be parsed before any arithmetic.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class HomeNewMessageListTitleRoot implements Serializable {
    private static final long serialVersionUID = 1L;
    public String DESCRIPTION;
    public String ID;
    public String MENU_ALIAS;
    public String MENU_NAME;
    public String MENU_URL;
    public String SETNUM;
}

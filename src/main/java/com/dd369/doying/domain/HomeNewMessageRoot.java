/*
 * A serializable record of thirteen public String fields, with CREATE_TIME and UPDATE_TIME kept as
 * plain text. HomeNewMessageListRoot repeats every field here and adds RN.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class HomeNewMessageRoot implements Serializable {
    private static final long serialVersionUID = 1L;
    public String AUTHOR;
    public String CONTENT;
    public String CREATE_TIME;
    public String DUODUO_ID;
    public String ID;
    public String INFOKEY;
    public String MENU_ID;
    public String MODEL_TYPE;
    public String PIC_URL;
    public String PIC_URL2;
    public String SUMMARY;
    public String TITLE;
    public String UPDATE_TIME;
}

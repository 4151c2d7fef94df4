/*
 * A serializable record of eighteen public String fields. These include the ADDRESS_DL, MOBILE_DL
 * and PLAQUE_DL group, the paths ERWEIMA_PATH and FILEPATH, and CLICK and VISITORS. All are held
 * as text, so any numeric use requires parsing first.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class SJPersonInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String ADDRESS_DL;
    public String CITY;
    public String CLICK;
    public String CUS_NAME;
    public String DUODUO_ID;
    public String EMAIL;
    public String ERWEIMA_PATH;
    public String FILEPATH;
    public String IN_DATE;
    public String IS_DYB;
    public String MOBILE_DL;
    public String NICKNAME;
    public String PLAQUE_DL;
    public String PV;
    public String STYLE;
    public String TITLE;
    public String TYPES;
    public String VISITORS;
}

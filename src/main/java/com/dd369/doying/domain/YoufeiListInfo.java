/*
 * Serializable record that pairs STATE and MESSAGE with eight string fields such as CUS_NAME,
 * MOBILE, PROVINCE, CITY and DISTRICT, and a root list of YoufeiInfo that starts empty.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class YoufeiListInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public String MESSAGE;
    public String ADDRESS;
    public String CITY;
    public String CUS_NAME;
    public String DISTRICT;
    public String MOBILE;
    public String PHONE;
    public String POST;
    public String PROVINCE;
    public ArrayList<YoufeiInfo> root = new ArrayList<>();
}

/*
 * Holds lower-case text fields such as status, message and nu beside a list of LogisticsInfo
 * entries. That list is named data rather than root, unlike most list wrappers in this package.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class LogisticsListInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String com_name;
    public String comcontact;
    public ArrayList<LogisticsInfo> data = new ArrayList<>();
    public String message;
    public String nu;
    public String status;
}

/*
 * Serializable record of nine public string fields, all null until assigned. Numbers such as
 * capacity are kept as text, so any arithmetic needs a parse first.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class DingFGInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String capacity;
    public String code;
    public String consume;
    public String duoduoid;
    public String id;
    public String miniconsume;
    public String name;
    public String status;
    public String type;
}

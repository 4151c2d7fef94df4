/*
 * A serializable record of eleven lower-case public String fields. LunbocInfo holds an upper-case
 * set with the same names, except that its last field is UPDATE_DATE where this one has
 * update_data.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class LunboInfo2 implements Serializable {
    private static final long serialVersionUID = 1L;
    public String cover;
    public String description;
    public String duoduo_id;
    public String filepath;
    public String homepage;
    public String id;
    public String in_date;
    public String name;
    public String picsize;
    public String pid;
    public String update_data;
}

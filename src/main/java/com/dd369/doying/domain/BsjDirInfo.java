/*
 * Serializable row of six String fields, all null until set. BsjDirListInfo holds a list of these.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class BsjDirInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String ADDRESS_DL;
    public String ERWEIMA_PATH;
    public String FILEPATH;
    public String MDYB_ERWEIMA_PATH;
    public String MOBILE_DL;
    public String TITLE;
}

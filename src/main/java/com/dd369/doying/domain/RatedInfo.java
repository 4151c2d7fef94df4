/*
 * A serializable record of eight String fields; PRO_LEVEL and IS_AC are text, so comparisons must
 * be made on the strings or on parsed values.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class RatedInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String ATTR;
    public String COMMENT_PIC;
    public String CONTENT;
    public String CUS_NAME;
    public String IMG;
    public String INDATE;
    public String IS_AC;
    public String PRO_LEVEL;
}

/*
 * A serializable record of eleven upper-case public String fields, with IN_DATE and UPDATE_DATE
 * kept as text; LunboInfo2 mirrors these fields in lower case.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class LunbocInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String COVER;
    public String DESCRIPTION;
    public String DUODUO_ID;
    public String FILEPATH;
    public String HOMEPAGE;
    public String ID;
    public String IN_DATE;
    public String NAME;
    public String PICSIZE;
    public String PID;
    public String UPDATE_DATE;
}

/*
 * A serializable record of six String fields; REMAIN and SPEND are text and must be parsed before
 * any sum.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class MyAccountDetailedBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String COMPANY_NAME;
    public String IN_DATE;
    public String MARK;
    public String REMAIN;
    public String SPEND;
    public String TAG;
}

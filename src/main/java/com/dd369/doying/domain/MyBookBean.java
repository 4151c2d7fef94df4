/*
 * A serializable record of fourteen public String fields. DD_TIME, START_TIME and END_TIME are
 * plain text, and FIELD1 to FIELD3 are generic slots whose content nothing here constrains.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class MyBookBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String CUS_NAME;
    public String DD_TIME;
    public String END_TIME;
    public String FIELD1;
    public String FIELD2;
    public String FIELD3;
    public String IND_TYPE;
    public String MOBILE;
    public String MO_STATE;
    public String ROOM_NAME;
    public String ROOM_TYPE;
    public String SHOP_DUODUO_ID;
    public String SHOP_NAME;
    public String START_TIME;
}

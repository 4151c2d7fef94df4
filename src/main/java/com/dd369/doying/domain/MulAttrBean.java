/*
 * A serializable ID, NAME and PRICE triple; MulBean has the same shape but names its first field
 * ATTR_ID.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class MulAttrBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String ID;
    public String NAME;
    public String PRICE;
}

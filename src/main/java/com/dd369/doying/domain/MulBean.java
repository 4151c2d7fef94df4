/*
 * A serializable ATTR_ID, NAME and PRICE triple, with PRICE stored as text.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class MulBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String ATTR_ID;
    public String NAME;
    public String PRICE;
}

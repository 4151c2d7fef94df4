/*
 * Serializable record of KIND_ID, KIND_NAME and WEIGHT strings, where WEIGHT is held as text
 * rather than a number.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class FenLeiBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String KIND_ID;
    public String KIND_NAME;
    public String WEIGHT;
}

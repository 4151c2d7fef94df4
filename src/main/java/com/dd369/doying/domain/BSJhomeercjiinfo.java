/*
 * Serializable pair of KIND_ID and KIND_NAME strings. BSJhomesjListinfo lists these.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class BSJhomeercjiinfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String KIND_ID;
    public String KIND_NAME;
}

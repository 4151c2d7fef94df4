package com.dd369.doying.domain;

import java.io.Serializable;

/**
 * Common Serializable base of the home-page beans.
 */
public class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
}

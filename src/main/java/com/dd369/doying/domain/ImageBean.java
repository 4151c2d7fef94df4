/*
 * A serializable holder for a single public String field, IMG.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class ImageBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String IMG;
}

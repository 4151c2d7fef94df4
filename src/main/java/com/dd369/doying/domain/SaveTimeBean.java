/*
 * Holds four String arrays and a boolean state. Unlike the list fields elsewhere, the arrays start
 * null rather than empty, and state starts false.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class SaveTimeBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String[] farea;
    public String[] fourarea;
    public boolean state;
    public String[] threearea;
    public String[] twoarea;
}

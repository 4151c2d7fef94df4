/*
 * Serializable pair of strings, VERSIONCODE and VERSIONNAME; the code is text too.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class VersionBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String VERSIONCODE;
    public String VERSIONNAME;
}

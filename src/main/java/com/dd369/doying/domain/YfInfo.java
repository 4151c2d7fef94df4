/*
 * Serializable pair of strings, NAME and SEND_PRCIE; the latter is text, not a number.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class YfInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String NAME;
    public String SEND_PRCIE;
}

package com.dd369.doying.domain;

import java.io.Serializable;

/**
 * Paged reply envelope read by JsonFyCallback.
 */
public class DyFyResponse<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public String MESSAGE;
    public int TOTALNUM;
    public int TOTALPAGE;
}

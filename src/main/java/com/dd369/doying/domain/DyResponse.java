package com.dd369.doying.domain;

import java.io.Serializable;

/**
 * Reply envelope read by JsonCallback; STATE "0002" means success.
 */
public class DyResponse<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public String MESSAGE;
}

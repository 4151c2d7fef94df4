/*
 * Wraps only a root list of LunbocInfo, which starts empty; there is no STATE or MESSAGE field.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class LunbocListInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<LunbocInfo> root = new ArrayList<>();
}

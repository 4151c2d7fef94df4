/*
 * Serializable wrapper of a root list of YiYuanCodeBean, starting empty; it has no STATE.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class YiYuanCodeList implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<YiYuanCodeBean> root = new ArrayList<>();
}

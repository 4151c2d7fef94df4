/*
 * Serializable wrapper around one list of TaoCanBean, taoCanBeens, which starts empty.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class TaoCanBeanS implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<TaoCanBean> taoCanBeens = new ArrayList<>();
}

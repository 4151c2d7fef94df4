/*
 * Serializable product row of String fields plus two references. PRODUCT_LIST of TaoCanBean starts
 * empty, and beautyStaffBean starts null until it is assigned.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class BeautyProductBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String PRODUCT_ID;
    public ArrayList<TaoCanBean> PRODUCT_LIST = new ArrayList<>();
    public String PRODUCT_NAME;
    public String PRODUCT_PRICE;
    public String TC_PIDS;
    public BeautyStaffBean beautyStaffBean;
}

/*
 * Serializable record of one entry with many public string fields, two int fields and four lists
 * of AtrrBean, TaoCanBean and MulBean that start empty.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class CommInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Each of the four lists is created empty, so readers see size zero rather than null unless
     * something assigns null.
     */
    public ArrayList<AtrrBean> ATTACH_CLASS_PROPERTY = new ArrayList<>();
    public String A_PRICE;
    public ArrayList<TaoCanBean> CHECK_LIST = new ArrayList<>();
    public String CTL;
    public String HAS_ATTACH_CLASS;
    public String HTMLPATH;
    public String IS_ATTR;
    public String IS_MULTIATTR;
    public String IS_SPECIAL;
    public ArrayList<MulBean> MULTI_ATTR_PROPERTY = new ArrayList<>();
    public String NAME;
    public String PNUM;
    public String PRODUCT_ID;
    public ArrayList<TaoCanBean> PRODUCT_LIST = new ArrayList<>();
    public String PRODUCT_MARKET_PRICE;
    public String PRODUCT_NAME;
    public String PRODUCT_PIC;
    public String PRODUCT_PRICE;
    public String PRODUCT_TYPE1;
    public String PV;
    public String REALPAY;
    public String RN;
    public String SHOP_ID;
    public String SHOP_TITLE;
    public String TC_CHECK;
    public String TC_CHECK_MSG;
    public String TC_K;
    public String TC_N;
    public String TC_PIDS;
    public String TYPES;
    public String UNIT;
    public int _id;
    public String editFlag;
    public String mark;
    public int sum;
    /**
     * This field is distinct from the upper-case UNIT above, because Java field names are
     * case-sensitive, so the two hold separate values.
     */
    public String unit;
}

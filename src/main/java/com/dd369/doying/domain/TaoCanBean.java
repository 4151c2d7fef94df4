/*
 * Serializable record of four string fields and a BeautyStaffBean reference that is null until
 * assigned; serializing a non-null one needs BeautyStaffBean to be Serializable too.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class TaoCanBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String NAME;
    public String PRODUCT_ID;
    public String PRODUCT_NAME;
    public String PRODUCT_PIC;
    public BeautyStaffBean beautyStaffBean;
}

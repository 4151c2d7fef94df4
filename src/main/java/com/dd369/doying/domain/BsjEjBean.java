/*
 * Serializable row of KIND_ID, KIND_NAME and WEIGHT strings, plus a product_list of FenLeiBean
 * that starts empty.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class BsjEjBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String KIND_ID;
    public String KIND_NAME;
    public String WEIGHT;
    public ArrayList<FenLeiBean> product_list = new ArrayList<>();
}

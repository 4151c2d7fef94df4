/*
 * Serializable record of thirteen public string fields plus a root list of SubmitRootInfo that
 * starts empty; values such as PAY_MONEY and TOTAL_RMB are text and need parsing before
 * arithmetic.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class SubmitInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public String MESSAGE;
    public String ABPS;
    public String GET_MONEY;
    public String GET_MONEYA;
    public String MD5KEY;
    public String ORDER_ID;
    public String PAY_MONEY;
    public String SHUZU;
    public String TOTAL_RMB;
    public String USEPV;
    public String USE_B;
    public String USE_E;
    public ArrayList<SubmitRootInfo> root = new ArrayList<>();
}

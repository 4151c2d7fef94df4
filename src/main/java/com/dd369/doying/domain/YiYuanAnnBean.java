/*
 * Serializable record of seven public string fields, among them ORDER_ID, LOTTERY_CODE and
 * ORDER_STATE; even the state values are held as text.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class YiYuanAnnBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String EJF;
    public String IS_USE;
    public String LOTTERY_CODE;
    public String ORDER_ID;
    public String ORDER_RP_STATE;
    public String ORDER_STATE;
    public String RP_E;
}

/*
 * Serializable record made only of String fields, with STATE and MESSAGE beside the address parts.
 * Values such as ID and IS_DEFAULT are therefore held as text.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class AddressInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String STATE;
    public String MESSAGE;
    public String ADDRESS;
    public String CITY;
    public String CODE;
    public String CUSTOMER_ID;
    public String CUS_NAME;
    public String DISTRICT;
    public String ID;
    public String IN_DATE;
    public String IS_DEFAULT;
    public String MOBILE;
    public String PHONE;
    public String POST;
    public String PROVINCE;
    public String RN;
}

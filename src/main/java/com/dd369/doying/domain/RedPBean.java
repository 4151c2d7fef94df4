/*
 * Mixes types: an int CODE, a String E_PV, and two floats, PROD_E and PROD_EJF; each of the
 * numeric fields defaults to zero.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class RedPBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public int CODE;
    public String E_PV;
    public float PROD_E;
    public float PROD_EJF;
}

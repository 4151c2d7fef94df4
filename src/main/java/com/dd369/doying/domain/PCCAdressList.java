/*
 * Wraps only an initially empty root list of PCCAdressInfo, with no status fields.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class PCCAdressList implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<PCCAdressInfo> root = new ArrayList<>();
}

/*
 * Declares no fields beyond serialVersionUID, so each instance carries no data.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class RechargeBbiRootInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}

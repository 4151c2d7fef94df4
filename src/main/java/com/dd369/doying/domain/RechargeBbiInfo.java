/*
 * Serializable result of a recharge request: state, message, order id, RMB total, ABPS and a list
 * of RechargeBbiRootInfo entries, starting empty.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class RechargeBbiInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String STATE;
	public String MESSAGE;
	public String ORDER_ID;
	public String TOTAL_RMB;
	public String ABPS;
	public ArrayList<RechargeBbiRootInfo> rootInfos = new ArrayList<RechargeBbiRootInfo>();
}

/*
 * Serializable holder of account totals, message and state, with ABJYInfo records in root, which
 * starts as an empty list.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class ABListInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String TOTALMONERY_A;
	public	String MONERY_A;
	public	String USE_MONEY;
	public	String ADD_MONEY;
	public	String MESSAGE;
	public	String STATE;
	public ArrayList<ABJYInfo> root = new ArrayList<ABJYInfo>();
}

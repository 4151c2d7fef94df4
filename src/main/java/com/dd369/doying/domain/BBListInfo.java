/*
 * Serializable holder of used and added amounts, message and state, with BBJYInfo records in root,
 * starting empty.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class BBListInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String USE_MONEY;
	public	String ADD_MONEY;
	public	String MESSAGE;
	public	String STATE;
	public ArrayList<BBJYInfo> root = new ArrayList<BBJYInfo>();
}

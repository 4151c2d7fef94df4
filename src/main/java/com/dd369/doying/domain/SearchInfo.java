/*
 * Holds one page of search results: state, message, page and item totals, and the entries in root.
 */
package com.dd369.doying.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String STATE;
	public String MESSAGE;
	/**
	 * TOTALPAGE and TOTALNUM are ints and stay 0 when never set.
	 */
	public int TOTALPAGE;
	public int TOTALNUM;
	public ArrayList<SearchListInfo> root = new ArrayList<SearchListInfo>();

	/**
	 * root is public and also reachable through these accessors, which read and replace that same
	 * field.
	 */
	public ArrayList<SearchListInfo> getRoot() {
		return root;
	}
	public void setRoot(ArrayList<SearchListInfo> root) {
		this.root = root;
	}
	public String getSTATE() {
		return STATE;
	}
	public void setSTATE(String sTATE) {
		this.STATE = sTATE;
	}
}

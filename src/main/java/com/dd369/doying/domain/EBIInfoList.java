/*
 * Holds a message, state and LPQ_RECORD with EBJYInfo records in root.
 */
package com.dd369.doying.domain;

import java.util.ArrayList;

public  class EBIInfoList {
	public String MESSAGE;
	public String STATE;
	public String LPQ_RECORD;
	public ArrayList<EBJYInfo> root = new ArrayList<EBJYInfo>();
}

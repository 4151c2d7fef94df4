/*
 * Holds a REGTYPE code, message and state with a list of SendEBInfo records behind getters and
 * setters; this class does not implement Serializable.
 */
package com.dd369.doying.domain;

import java.util.ArrayList;

public class DDIDInfo {
		private String REGTYPE;
		private String MESSAGE;
		private String STATE;
		/**
		 * Starts as an empty list; setRoot replaces the reference, so passing null makes getRoot
		 * return null.
		 */
		private ArrayList<SendEBInfo> root = new ArrayList<SendEBInfo>();
		public ArrayList<SendEBInfo> getRoot() {
			return root;
		}
		public void setRoot(ArrayList<SendEBInfo> root) {
			this.root = root;
		}
		public String getREGTYPE() {
			return REGTYPE;
		}
		public void setREGTYPE(String rEGTYPE) {
			this.REGTYPE = rEGTYPE;
		}
		public String getMESSAGE() {
			return MESSAGE;
		}
		public void setMESSAGE(String mESSAGE) {
			this.MESSAGE = mESSAGE;
		}
		public String getSTATE() {
			return STATE;
		}
		public void setSTATE(String sTATE) {
			this.STATE = sTATE;
		}
		
		
}

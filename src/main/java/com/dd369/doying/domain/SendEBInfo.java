/*
 * Pairs a display text with a value string, per its own comment an option for sending EB; both
 * fields start null.
 */
package com.dd369.doying.domain;

/**
 * 用来选择送EB的类
 */
public class SendEBInfo {

	// 文本
	private String TEXT;
	// 数值
	private String VAL;

	public String getTEXT() {
		return TEXT;
	}

	public void setTEXT(String tEXT) {
		this.TEXT = tEXT;
	}

	public String getVAL() {
		return VAL;
	}

	public void setVAL(String vAL) {
		this.VAL = vAL;
	}

}

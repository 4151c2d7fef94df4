/*
 * Serializable holder of a single ddid string.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class BaseStr implements Serializable{
	private static final long serialVersionUID = 1L;
	public String ddid;
}

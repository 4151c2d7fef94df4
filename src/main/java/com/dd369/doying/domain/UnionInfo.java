/*
 * Serializable holder of three public Strings, a link, logo and name, described by its comments as
 * relating to a booking side.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class UnionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	// 预定官网
	public String TG_DUODUO_ID_HREF;
	// 预定官
	public String TG_DUODUO_ID_LOGO;
	// 预定官名字
	public String TG_DUODUO_ID_NAME;

}

/*
 * Serializable result of a registration: new DUODUO_ID, state, message and MOBLE.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class RegisterBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String DUODUO_ID;
	public String STATE;
	public String MESSAGE;
	public String MOBLE;
}

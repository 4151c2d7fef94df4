/*
 * Serializable paged reply holding message, state, total row count and total page count,
 * convertible to a DyFyResponse.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class SimpleFyResponse implements Serializable {

	// 消息
	public String MESSAGE;
	// 状态
	public String STATE;
	// 总条数
	public int TOTALNUM;
	// 总页数
	public int TOTALPAGE;

	/**
	 * Copies the four fields into a new DyFyResponse typed with Object and leaves that object's
	 * other fields as its class initializes them.
	 */
	public DyFyResponse toDyResponse() {

		DyFyResponse<Object> dyFyResponse = new DyFyResponse<Object>();
		dyFyResponse.MESSAGE = MESSAGE;
		dyFyResponse.STATE = STATE;
		dyFyResponse.TOTALNUM = TOTALNUM;
		dyFyResponse.TOTALPAGE = TOTALPAGE;
		return dyFyResponse;
	}

}

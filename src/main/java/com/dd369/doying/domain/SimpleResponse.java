/*
 * Serializable reply with only message and state; toDyResponse copies both into a new DyResponse
 * typed with Object.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class SimpleResponse implements Serializable {
	// 消息
	public String MESSAGE;
	// 状态
	public String STATE;

	public DyResponse toDyResponse() {

		DyResponse<Object> dyResponse = new DyResponse<Object>();
		dyResponse.MESSAGE = MESSAGE;
		dyResponse.STATE = STATE;
		return dyResponse;
	}
}

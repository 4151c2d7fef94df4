/*
 * Room record for a hotel with calendar and booking fields; sorting orders rooms by room code.
 */
package com.dd369.doying.domain;

import java.io.Serializable;

public class HotelInfo implements Serializable,Comparable<HotelInfo>{
	private static final long serialVersionUID = 1L;
	public String ID;
	public String ROOM_CODE;		//房间号
	public String ROOM_NAME;		//房间名称
	public String DUODUO_ID;		//宾馆ID
	public String IS_WINDOW;		
	public String ROOM_TYPE;       //房间类型
	public String ROOM_LEVEL;		//房间级别
	public String REMARK;       //房间说明
	public String STATUS;        //房间状态 0正常        1停用
	public String PIC_URL;
	public String CANBOOK;		//是否能够预定(必填)
	public String THETIME;		//日历时间
	public String RN;
	@Override
	public int compareTo(HotelInfo another) {
		return this.ROOM_CODE.compareTo(another.ROOM_CODE);
	}

}

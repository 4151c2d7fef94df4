package com.dd369.doying.domain;

import java.io.Serializable;

/**
 * 用户信息类
 */
public class UserInfo implements Serializable {

	/**
	 * A fixed version id keeps stored instances readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	// 昵称名字
	public String CUS_NAME;
	// 头像
	public String IMG;
	// 用户编号
	public String DUODUO_ID;
	// 1是企业用户
	public String IS_DYB;
	// 手机号
	public String MOBILE;
	// 微信号
	public String WECHAT;
	// 邮箱
	public String EMAIL;
	// 签名
	public String CUS_TEXT;
	// 身份
	public String CUSTOMERTYPES;
	// 是否能提现
	public String IS_CASH;
	// 是否有多应包 1是有，0是无
	public String HAS_DYB;
	// 是否能商城转让
	public String IS_MONEY;
	// 是免费 就是会员
	public String IS_FREE;
	/**
	 * These flags are strings like the rest. Compare them with equals against values such as "1",
	 * never with ==.
	 */
	public String IS_WAREHOUSE;
	public String ISSALE;
	public String ISSHIFT;
	// 1是有采购权限，0是不能发采购
	public String IS_CAIGOU;
	public String IS_CAIGOU_APPROVE;

	public String TYPES;

	/**
	 * 经营
	 */
	public String IS_OPERATE;
	// 会员，普通会员
	public String LEVELS;
	public String IS_CHECK;
	public String IS_ADMIN;

	// 我的上层推荐人
	public String FATHER_ID;

	// 二维码
	public String SZ;
	public String CUS_DYB;

	// 绑定手机的登陆密码
	public String PWD2;

	// 登陆类型是手机登陆还是微信客户端登陆
	public String LOGINTYPE;
	// 手续费
	public String FEE;
	// 绑定我的店铺
	public String SHOP_DUODUO_ID;
	// 绑定我的店铺
	public String SHOPID;
	
	public String CUSTOMER_ID;

}

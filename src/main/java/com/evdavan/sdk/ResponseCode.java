package com.evdavan.sdk;

/**
 * sdk返回判断
 *
 */
public class ResponseCode implements Proguard{


	// ==================================================公用返回判断 BEGIN=============================================================

	/**
	 * 异常
	 */
	public static final int PLATFORM_ERROR = -1;
	/**
	 * 登录成功
	 */
	public static final int PLATFORM_LOGIN_SUCCESS = 1;
	/**
	 * 登录失败
	 */
	public static final int PLATFORM_LOGIN_FAIL = 2;
	/**
	 * 登录取消
	 */
	public static final int PLATFORM_LOGIN_CANCEL = 3;
	/**
	 * 不可见状态
	 */
	public static final int PLATFORM_HIDDEN = 4;
	/**
	 * 切换账号
	 */
	public static final int PLATFORM_CHANGE_ACCOUNT = 6;
	/**
	 * 登出游戏
	 */
	public static final int PLATFORM_LOGOUT = 5;

	/**
	 * 分享成功
	 */
	public static final int PLATFORM_SHARE_SUCCESS = 0;

	/**
	 * 分享失败
	 */
	public static final int PLATFORM_SHARE_FAIL = 1;

	/**
	 * 下单成功
	 */
	public static final int PLATFORM_ORDER_SUCCESS = 0;
	/**
	 * 下单失败
	 */
	public static final int PLATFORM_ORDER_FAIL = 1;
	/**
	 * 支付失败
	 */
	public static final int PLATFORM_ORDER_PAY_FAIL = 3;
	/**
	 * 支付成功
	 */
	public static final int PLATFORM_ORDER_PAY_SUCCESS = 2;

	/**
	 * 帐号信息更新成功
	 */
	public static final int PLATFORM_ACCOUNT_UPDATE_SUCCESS = 0;
	/**
	 * 帐号信息更新失败
	 */
	public static final int PLATFORM_ACCOUNT_UPDATE_FAIL = 1;
	/**
	 * Token无效，请重新登录
	 */
	public static final int PLATFORM_ACCOUNT_UPDATE_TOKEN_INVALID = 2;


	/**
	 * 实名认证成功
	 */
	public static final int PLATFORM_IDENTIFICATION_SUCCESS = 0;
	/**
	 * 实名认证失败
	 */
	public static final int PLATFORM_IDENTIFICATION_FAIL = 1;

	/**
	 * 登陆成功并弹出对应tip
	 */
	public static final int PLATFORM_LOGIN_SUCCESS_AND_TIP = 7;

	// ===============================================公用返回判断 END=============================================================

	/**
	 * 登录Token无效，请重新登录
	 */
	public static final int PLATFORM_LOGIN_TOKEN_INVALID = 8;


	// ===============================================角色服务等级 BEGIN=============================================================

	/**
	 * 小R
	 */
	public static final int ROLE_SERVICE_LEVEL_NORMAL = 0;
	/**
	 * 大R
	 */
	public static final int ROLE_SERVICE_LEVEL_BIG = 1;

	// ===============================================角色服务等级 END=============================================================

}

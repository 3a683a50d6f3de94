/*
 * Lists the lite login modes: token, auth code, PWD and third party.
 */
package com.evdavan.sdk.lite.params;

public enum LiteLoginType {
	/**
	 * 使用token登录
	 */
	TOKEN,
	
	/**
	 * 使用auth_code登录
	 */
	AUTH_CODE,
	
    PWD,

    /**
     * 第三方登录
     */
    THIRD
}

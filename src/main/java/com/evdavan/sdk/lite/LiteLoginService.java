/*
 * Entry points of the lite login SDK: configuration refresh, country codes, the account history
 * stored on the device, captcha sending, login, profile updates and forwarding of activity
 * results. A caller builds an EvdavanLoginActionLite and passes it to login. Third-party logins
 * also need the host Activity's onActivityResult routed through onActivityResult.
 */
package com.evdavan.sdk.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.common.CaptchaType;

import java.util.List;

/**
 * LiteLoginServiceImpl implements this by checking platform initialization and then handing work
 * to LoginHandlerRegistry or to the account managers.
 */
public interface LiteLoginService {

    /**
     * 描述：更新配置
     */
    void updateConfigs(Context context);

    /**
     * 描述：获取国家码列表
     */
    List<CountryCode> getCountryCodeList(Context context);

    /**
     * 描述：获取历史登录账号列表
     */
    List<Account> getAccountHistory(Context context);

    /**
     * 描述：获取上次登录的账号
     */
    Account getLastLoginAccount(Context context);

    /**
     * 描述：删除历史帐号
     */
    boolean removeAccount(Context context, Account account);

    /**
     * 描述：登录功能
     */
    void login(Activity activity, EvdavanLoginActionLite loginAction);

    /**
     * 描述：设置登录状态监听器
     */
    void setOnLoginStateListener(OnLiteLoginStateListener listener);

    /**
     * 描述：发送验证码（邮箱、短信或语音）
     */
    void sendAuthCode(Context context, String countryId, String account, CaptchaType captchaType, OnSendCaptchaStateListener listener);

    /**
     * 描述:更新个人信息（nickname）
     */
    void updateNickName(Context context, String nickName, boolean isintent, EvdavanPlatform.OnAccountInfoUpdateListener listener);

    /**
     * 描述:更新个人信息（avatar）
     */
    void updateAvatarImg(Context context, String pathToUpload, boolean isintent, EvdavanPlatform.OnAccountInfoUpdateListener listener);

    /**
     * 描述：第三方使用 startActivityForResult()后返结果回调
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);


}

package com.evdavan.sdk.impl;

import android.content.Context;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;

/**
 * 账号接口
 */
public interface AccountApi {
    //----------------------------------登录相关----------------------------------
    /**
     * 设置登录回调
     *
     * @param onLoginListener 回调接口
     */
    void setLoginListener(EvdavanPlatform.OnLoginListener onLoginListener);

    /**
     * 用户登录
     *
     * @param context
     * @param suppSkip 是否支持跳过
     */
    void doEvdavanLogin(Context context, boolean suppSkip);

    /**
     * 账号登录
     *
     * @param context
     */
    void doEvdavanLogin(Context context);

    /**
     * 用户登录
     *
     * @param context
     * @param onLoginListener 回调接口
     */
    void doEvdavanLogin(Context context, EvdavanPlatform.OnLoginListener onLoginListener);

    /**
     * 用户登录
     *
     * @param context
     * @param onLoginListener 回调接口
     */
    void loginForGame(Context context, EvdavanPlatform.OnLoginListener onLoginListener);

    /**
     * 用户登录
     *
     * @param context
     */
    void loginForGame(Context context);

    /**
     * 用户登录
     *
     * @param context
     * @param closeAfterLogin 登录成功后是否直接关闭
     */
    void loginForGame(Context context, boolean closeAfterLogin);

    /**
     * 用户登录
     *
     * @param context
     * @param onLoginListener 回调接口
     * @param suppSkip 是否支持跳过
     */
    void loginForGame(Context context, EvdavanPlatform.OnLoginListener onLoginListener, boolean suppSkip);

    /**
     * 用户登录
     *
     * @param context
     * @param onLoginListener 回调接口
     */
    void doWanmeiLogin(Context context, EvdavanPlatform.OnLoginListener onLoginListener);

    /**
     * 账号登录
     *
     * @param context
     * @param suppSkip 是否支持跳过
     */
    void doWanmeiLogin(Context context, boolean suppSkip);

    /**
     * 账号登录
     *
     * @param context
     */
    void doWanmeiLogin(Context context);



    /**
     * 模拟器登录
     *
     * @param context
     * @param simulatorFlag 模拟器标识：false代表正常模式；true代表模拟器模式。
     */
    void setSimulatorLogin(Context context, boolean simulatorFlag);

    /**
     * 是否开启模拟器登录
     *
     * @param context
     */
    boolean isSimulatorLogin(Context context);

    /**
     * 打开账号中心
     *
     * @param context 上下文
     */
    void startAccountHome(Context context);

    /**
     * 打开论坛
     *
     * @param context 上下文
     */
    void startAccountForum(Context context);

    /**
     * 设置二维码支付模式
     *
     * @param context 上下文
     */
    void setQRCodePayMode(Context context, boolean bEnable);
    /**
     * 账号管理
     *
     * @param context 上下文
     */
    void startAccountManage(Context context);



    /**
     * 绑定或更换绑定手机
     *
     * @param context 上下文
     */
    void startBindOrChangeBindPhone(Context context);

    /**
     * 修改密码
     *
     * @param context 上下文
     */
    void startChangePassword(Context context);

    /**
     * 讨论组
     *
     * @param context 上下文
     */
    void startCustomerForum(Context context);

    /**
     * 游戏内联系客服
     *
     * @param context 上下文
     */
    void startCustomer(Context context);


    /**
     * 在WebView中打开协议页面
     * @param context
     * @param strUrl
     */
    void openPolicyOnWebView(Context context, String strUrl);
    /**
     * 获取二维码账号平台
     *
     * @param context 上下文
     */
    int getQRCodeAccountPlatform(Context context);


    /**
     * 是否临时账号
     *
     * @param context 上下文
     */
    boolean isCurrentAccountTemporary(Context context);

    /**
     * 判断是否已绑定手机号
     *
     * @param context 上下文
     */
    boolean isHasBindCellphone(Context context);

    /**
     * 判断是否已绑定邮箱
     *
     * @param context 上下文
     */
    boolean isHasBindEmail(Context context);

    /**
     * 判断是否实名制认证
     *
     * @param context 上下文
     */
    boolean isHasIdentification(Context context);

    /**
     * 设置当前角色信息
     *
     * @param context  上下文
     * @param roleId   角色id
     * @param roleName 角色名称
     * @param serverId 服务器id
     * @param vipLevel VIP等级
     */
    void setRoleAndServer(Context context, String roleId, String roleName, int serverId, String vipLevel);

    /**
     * 退出账号
     *
     * @param context 上下文
     */
    void logoutAccount(Context context);

    /**
     * 返回当前的账号信息
     *
     * @param context 上下文
     * @return 当前的账号信息
     */
    Account getCurrentAccount(Context context);


    /**
     * 认证接口
     *
     * @param context              上下文
     * @param identificationListener 回调接口
     */
    void identification(Context context, EvdavanPlatform.OnIdentificationListener identificationListener);

    /**
     * 认证接口
     *
     * @param context              上下文
     * @param suppSkip             是否支持跳过
     * @param identificationListener 回调接口
     */
    void identification(Context context, boolean suppSkip, EvdavanPlatform.OnIdentificationListener identificationListener);

    /**
     * 认证接口
     *
     * @param context                   上下文
     * @param onIdentificationStateListener 回调接口
     */
    void identification(Context context, EvdavanPlatform.OnIdentificationStateListener onIdentificationStateListener);

    /**
     * 认证接口
     *
     * @param context                   上下文
     * @param suppSkip                  是否支持跳过
     * @param onIdentificationStateListener 回调接口
     */
    void identification(Context context, boolean suppSkip, EvdavanPlatform.OnIdentificationStateListener onIdentificationStateListener);

    /**
     * 请求专属客服状态回调
     *
     * @param context        上下文
     * @param onBigRQueryStateListener 回调接口
     */
    void loadBigRState(Context context, EvdavanPlatform.OnBigRQueryStateListener onBigRQueryStateListener);

    /**
     * 打开专属客服页
     *
     * @param context 上下文
     */
    void showBigRService(Context context);

    /**
     * 打开扫描登录界面
     *
     * @param context 上下文
     */
    void startScanCode(Context context);

    /**
     * This takes only a context and returns nothing, so any result must be observed elsewhere.
     */
    void verifyPhoneState(Context context);


    /**
     * 支付接口
     * @param context 上下文
     * @param evdavanOrder 订单实体类
     * @param onPayProcessListener 流程回调
     */
    void payment(Context context, EvdavanOrder evdavanOrder, EvdavanPlatform.OnPayProcessListener onPayProcessListener);


    /**
     * 获取当前登录的状态
     *
     * @param context
     */
    int getLoginStatus(Context context);

    /**
     * The result comes back through the listener, not a return value.
     */
    void getValidAccount(Context context, EvdavanPlatform.OnValidAccountListener onValidAccountListener);

    /**
     * The URL is returned directly, and the only input is the context.
     */
    String getExternalInviteUrl(Context context);

    /**
     * This listener is separate from the login listener set with setLoginListener.
     */
    void setOnRegisterSuccessListener(EvdavanPlatform.OnRegisterSuccessListener onRegisterSuccessListener);
}

/*
 * Exposes the SDK to game code through the one shared instance returned by getInstance. Each
 * method builds a reflective proxy over one of three implementation objects and forwards the call
 * with its arguments unchanged. Each implementation is created on first use and kept in a field,
 * so whatever state it holds lasts as long as the singleton. The nested listener interfaces are
 * the callback types that game code hands in and that are passed on unchanged. A few methods check
 * their arguments before forwarding, and two static helpers register and unregister receivers for
 * the in-process broadcast actions declared near the end.
 */
package com.evdavan.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.impl.DefaultPlatform;
import com.evdavan.sdk.impl.EvdavanSdkImpl;
import com.evdavan.sdk.impl.GameSystemImpl;
import com.evdavan.sdk.impl.PlatformApi;
import com.evdavan.sdk.impl.AccountApi;
import com.evdavan.sdk.impl.GameSystem;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.floatwindow.AbstractFloatView;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.ValidatorUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Singleton facade. Almost every public call wraps one of three implementations in a fresh dynamic
 * proxy and forwards to it: DefaultPlatform for PlatformApi, EvdavanSdkImpl for AccountApi and
 * GameSystemImpl for GameSystem. setOpenWifiPowerLock and the broadcast helpers are the
 * exceptions. Constant values at the bottom overlap across groups (INIT_SUCCESS, NORMAL_LOGIN and
 * BIND_QQ are all 0), so a value only has meaning within its own group.
 */
public final class EvdavanPlatform implements
        Proguard, PlatformApi, AccountApi, GameSystem {

    /**
     * 用户条款操作回调
     */
    public interface OnUserTermsActionListener {
        /**
         * Receives the outcome of the terms screen opened through openUserTerms, which hands this
         * listener straight to the PlatformApi implementation; nothing in this class calls agree
         * or disagree itself.
         */
        void agree();

        void disagree();
    }

    /**
     * 初始化回调
     */
    public interface OnInitListener {
        /**
         * The code arrives as an int, while the INIT_* constants at the end (0 success, -1 failed,
         * -2 error) are shorts; they widen to int when compared, so a check such as code ==
         * INIT_SUCCESS works as written.
         */
        void initFinished(int code);
    }

    /**
     * 登录回调
     */
    public interface OnLoginListener {
        /**
         * ResponseCode gives login-related ints with these meanings: 1 success, 2 fail, 3 cancel,
         * 5 logout, 6 change account, 7 success with tip, 8 token invalid. 4 marks the hidden
         * state and is not a login result.
         */
        void finishLoginProgress(int code);
    }

    /**
     * 注冊回调
     */
    public interface OnRegisterSuccessListener {
        /**
         * Registered through setOnRegisterSuccessListener, which passes it to the AccountApi
         * implementation unchanged; channel is a short, unlike the int codes of the other
         * listeners.
         */
        void onRegisterSucceeded(short channel, boolean before);
    }

    /**
     * 支付回调
     */
    public interface OnPayProcessListener {
        /**
         * 回调支付流程完成
         *
         * @param code
         *            各取值如下
         * @see com.evdavan.sdk.ResponseCode#PLATFORM_ORDER_FAIL
         * @see com.evdavan.sdk.ResponseCode#PLATFORM_ORDER_SUCCESS
         * @see com.evdavan.sdk.ResponseCode#PLATFORM_ORDER_PAY_FAIL
         * @see com.evdavan.sdk.ResponseCode#PLATFORM_ORDER_PAY_SUCCESS
         */
        void finishPayProcess(int code);
    }

    // ====实名认证（高级实名认证）
    public interface OnIdentificationStateListener {
        /**
         * Used by the two identification overloads that take this listener; ResponseCode defines
         * PLATFORM_IDENTIFICATION_SUCCESS as 0 and PLATFORM_IDENTIFICATION_FAIL as 1.
         */
        void onIdentificationFinished(int code);
    }

    // ====验证帐号回调
    public interface OnValidAccountListener {
        /**
         * Passed to getValidAccount; the Account delivered here is whatever the AccountApi
         * implementation produces, with no filtering or null check in this class.
         */
        void onValidAccount(Account account);
    }

    /**
     * 查询玩家当前RService开通状态回调接口
     */
    public interface OnBigRQueryStateListener {
        /**
         * 查询结果回调
         *
         * @param level
         *            0 表示未开通(非大R)，1表示已开通(大R)
         * @param roleId
         *            角色ID
         * @see com.evdavan.sdk.ResponseCode#ROLE_SERVICE_LEVEL_NORMAL
         * @see com.evdavan.sdk.ResponseCode#ROLE_SERVICE_LEVEL_BIG
         */
        void onQueryComplete(int level, String roleId);

    }

    /**
     * Callback type for the two deprecated identification overloads; identificationFinished takes
     * no argument, so a listener of this type receives no result code, unlike
     * OnIdentificationStateListener.
     */
    public interface OnIdentificationListener {
        void identificationFinished();
    }

    /**
     * Created eagerly during class initialisation, so getInstance needs no locking and every
     * caller shares the same three implementation fields below.
     */
    private static final EvdavanPlatform INSTANCE = new EvdavanPlatform();

    /**
     * Private, so INSTANCE stays the only instance and game code has to go through getInstance.
     */
    private EvdavanPlatform() {

    }

    /**
     * 获取实例
     *
     * @return
     */
    public static EvdavanPlatform getInstance() {
        return INSTANCE;
    }

    // 帐号信息更新回调
    public interface OnAccountInfoUpdateListener {
        /**
         * 帐号信息更新回调
         *
         * @param code
         *            PLATFORM_ACCOUNT_UPDATE_SUCCESS <br>
         *            PLATFORM_ACCOUNT_UPDATE_FAIL <br>
         *            PLATFORM_ACCOUNT_UPDATE_TOKEN_INVALID <br>
         *
         */
        void onComplete(int code);// finish modify account

    }

    /**
     * Each proxy gets its own handler bound to the given target, so its calls always forward to
     * that target even when other threads call initProxy at the same time. Only interfaces
     * declared directly on the target's own class are proxied, so each cast at a call site needs
     * DefaultPlatform, GameSystemImpl or EvdavanSdkImpl to name PlatformApi, GameSystem or
     * AccountApi in its own implements clause; otherwise the cast throws ClassCastException.
     */
    private Object initProxy(final Object target) {
        // Proxy.newProxyInstance reuses a cached proxy class for the same class loader and
        // interface list, but a new proxy object and handler are still allocated on every facade
        // call.
        return Proxy.newProxyInstance(target.getClass().getClassLoader(),
                target.getClass().getInterfaces(), new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args)
                            throws Throwable {
                        // For no-argument interface methods such as getCanAdsorbMove the proxy
                        // passes args as null, which Method.invoke accepts as an empty argument
                        // list. Method.invoke wraps anything the target throws in
                        // InvocationTargetException. The proxy rethrows that as-is only if the
                        // interface method declares it; otherwise callers receive an
                        // UndeclaredThrowableException, not the target's own exception type.
                        return method.invoke(target, args);
                    }
                });
    }

    /**
     * Held as the interface type and assigned only in getGameAppImpl; it is never cleared, so one
     * DefaultPlatform serves every PlatformApi call made on the singleton.
     */
    private PlatformApi mGameAppImpl;

    /**
     * Creates the DefaultPlatform on the first call and returns that same object on every later
     * call.
     */
    private PlatformApi getGameAppImpl() {
        if (mGameAppImpl == null)
            mGameAppImpl = new DefaultPlatform();
        return mGameAppImpl;
    }

    /**
     * Same pattern for the GameSystem side: the floating-view settings, full-screen and debug
     * flags, lifecycle forwards and device id calls all reach this one GameSystemImpl.
     */
    private GameSystem mGameSystemImpl;

    /**
     * A setter and its matching getter, for example setFullScreen and isFullScreen, reach the same
     * GameSystemImpl because the object is created once here and reused.
     */
    private GameSystem getGameSystemImpl() {
        if (mGameSystemImpl == null)
            mGameSystemImpl = new GameSystemImpl();
        return mGameSystemImpl;
    }

    /**
     * Assigned only in getGameCommonImpl and never cleared.
     */
    private AccountApi mGameCommonImpl;

    /**
     * Same lazy pattern. Every account, login, payment and identification call reaches this one
     * EvdavanSdkImpl.
     */
    private AccountApi getGameCommonImpl() {
        if (mGameCommonImpl == null)
            mGameCommonImpl = new EvdavanSdkImpl();
        return mGameCommonImpl;
    }

    // ===========================================================================================================

    /**
     * 游戏参数初始化
     *
     * @param appId
     *            游戏ID
     * @param appKey
     *            游戏KEY
     * @param listener
     *            初始化回调
     */
    @Override
    public void initAppInfo(Activity context, int appId, String appKey,
                            OnInitListener listener) {
        // initAppInfo is the only PlatformApi call here that validates anything: a null context or
        // listener throws IllegalArgumentException before any implementation is created or
        // proxied. appId and appKey reach DefaultPlatform unchecked, including 0 or a null key.
        if (context == null || listener == null) {
            throw new IllegalArgumentException(
                    "Context and OnInitListener and currentActivity all can't be null！");
        }
        ((PlatformApi) initProxy(getGameAppImpl())).initAppInfo(context, appId,
                appKey, listener);
    }

    /**
     * 获取渠道ID
     *
     * @param context
     */
    @Override
    public int getChannelId(Context context) {
        // Returns whatever DefaultPlatform reports; the value is not cached here, so each call
        // goes through a fresh proxy to the implementation.
        return ((PlatformApi) initProxy(getGameAppImpl()))
                .getChannelId(context);
    }

    /**
     * 用户条款
     *
     * @param context
     */
    @Override
    public void openUserTerms(Context context,
                              OnUserTermsActionListener onUserTermsActionListener) {
        ((PlatformApi) initProxy(getGameAppImpl())).openUserTerms(context,
                onUserTermsActionListener);
    }

    // ===========================================================================================================

    /**
     * 获取当前帳戶
     * @param context
     * @return
     */
    @Override
    public synchronized Account getCurrentAccount(Context context) {
        // Synchronized on the singleton, as is getLoginStatus, so these two calls never run at the
        // same time as each other. Every other facade method is unsynchronized and can run
        // alongside them.
        return ((AccountApi) initProxy(getGameCommonImpl()))
                .getCurrentAccount(context);
    }

    /**
     * 获取登录状态
     *
     * @param context
     */
    @Override
    public synchronized int getLoginStatus(Context context) {
        // Shares the singleton's lock with getCurrentAccount only.
        return ((AccountApi) initProxy(getGameCommonImpl()))
                .getLoginStatus(context);
    }

    /**
     * 设置登录监听回调
     *
     * @param loginListener
     */
    @Override
    public void setLoginListener(OnLoginListener loginListener) {
        ((AccountApi) initProxy(getGameCommonImpl()))
                .setLoginListener(loginListener);
    }

    /**
     * 注冊帳戶回调
     *
     * @param registerListener
     */
    @Override
    public void setOnRegisterSuccessListener(
            OnRegisterSuccessListener registerListener) {
        ((AccountApi) initProxy(getGameCommonImpl()))
                .setOnRegisterSuccessListener(registerListener);
    }

    /**
     * SDK登录界面
     *
     * @param context
     */
    @Override
    public void loginForGame(Context context) {
        ((AccountApi) initProxy(getGameCommonImpl())).loginForGame(context);
    }

    /**
     * 游戏登录
     *
     * @param isAutoLogin
     *            是否自动登录
     */
    @Override
    public void loginForGame(Context context, boolean isAutoLogin) {
        ((AccountApi) initProxy(getGameCommonImpl())).loginForGame(context,
                isAutoLogin);
    }

    /**
     * 游戏登录
     *
     * @param listener
     *            登录回调
     */
    @Override
    public void loginForGame(Context context, OnLoginListener listener) {
        ((AccountApi) initProxy(getGameCommonImpl())).loginForGame(context,
                listener);
    }

    /**
     * 游戏登录
     *
     * @param listener
     *            登录回调
     * @param isAutoLogin
     *            是否自动登录
     */
    @Override
    public void loginForGame(Context context, OnLoginListener listener,
                             boolean isAutoLogin) {
        ((AccountApi) initProxy(getGameCommonImpl())).loginForGame(context,
                listener, isAutoLogin);
    }


    /**
     * 登出帳戶
     *
     * @param context
     */
    @Override
    public void logoutAccount(Context context) {
        ((AccountApi) initProxy(getGameCommonImpl()))
                .logoutAccount(context);
    }

    /**
     * 启动个人中心
     *
     * @param context
     */
    @Override
    public void startAccountHome(Context context) {
        ((AccountApi) initProxy(getGameCommonImpl()))
                .startAccountHome(context);
    }

    /**
     * 启动帐号管理
     *
     * @param context
     */
    @Override
    public void startAccountManage(Context context) {
        ((AccountApi) initProxy(getGameCommonImpl())).startAccountManage(context);
    }

    /**
     * 启动修改密码
     *
     * @param context
     */
    @Override
    public void startChangePassword(Context context) {
        ((AccountApi) initProxy(getGameCommonImpl())).startChangePassword(context);
    }

    /**
     * 启动帐号论坛
     *
     * @param context
     */
    @Override
    public void startAccountForum(Context context) {
        ((AccountApi) initProxy(getGameCommonImpl()))
                .startAccountForum(context);
    }

    /**
     * 启动客服论坛
     *
     * @param context
     */
    @Override
    public void startCustomerForum(Context context) {
        ((AccountApi) initProxy(getGameCommonImpl()))
                .startCustomerForum(context);
    }

    // 帐号客服中心
    @Override
    public void startCustomer(Context context) {
        ((AccountApi) initProxy(getGameCommonImpl()))
                .startCustomer(context);
    }

    /**
     * SDK与服务器进行支付交互
     *
     * @param order
     *            支付订单
     * @param onPayProcessListener
     *            支付回调
     */
    @Override
    public void payment(Context context, final EvdavanOrder order, OnPayProcessListener onPayProcessListener) {
        ((AccountApi) initProxy(getGameCommonImpl())).payment(context, order, onPayProcessListener);
    }


    /**
     * 设置二维码支付模式
     *
     * @param context
     * @param isQRCodePayMode
     */
    @Override
    public void setQRCodePayMode(Context context, boolean isQRCodePayMode) {
        ((AccountApi) initProxy(getGameCommonImpl())).setQRCodePayMode(
                context, isQRCodePayMode);
    }

    /**
     * 在WebView 中打开政策
     *
     * @param contex
     * @param url
     */
    @Override
    public void openPolicyOnWebView(Context contex, String url) {
        ((AccountApi) initProxy(getGameCommonImpl())).openPolicyOnWebView(
                contex, url);
    }

    /**
     * 设置是否支持模拟器登录
     *
     * @param context
     * @param isSimulatorLogin
     */
    @Override
    public void setSimulatorLogin(Context context, boolean isSimulatorLogin) {
        ((AccountApi) initProxy(getGameCommonImpl()))
                .setSimulatorLogin(context, isSimulatorLogin);
    }

    /**
     * 是否支持模拟器登录
     *
     * @param context
     * @return {@code true} 支持
     */
    @Override
    public boolean isSimulatorLogin(Context context) {
        // Reads the flag through the same cached EvdavanSdkImpl that setSimulatorLogin writes
        // through, so both calls reach one object.
        return ((AccountApi) initProxy(getGameCommonImpl()))
                .isSimulatorLogin(context);
    }

    /**
     * 获取扫码登录方式
     *
     * @param context
     * @return {@link #QR_CODE_ACCOUNT_PLATFORM_ANDROID} or {@link #QR_CODE_ACCOUNT_PLATFORM_IOS}
     */
    @Override
    public int getQRCodeAccountPlatform(Context context) {
        // The documented results are QR_CODE_ACCOUNT_PLATFORM_ANDROID (1) and
        // QR_CODE_ACCOUNT_PLATFORM_IOS (3). They are declared as short and widen to int when
        // compared with this result.
        return ((AccountApi) initProxy(getGameCommonImpl()))
                .getQRCodeAccountPlatform(context);
    }

    /**
     * 查询玩家当前大R开通状态<br>
     *
     * @param context
     * @param listener
     *            查询结果回调
     *
     * @see com.evdavan.sdk.EvdavanPlatform.OnBigRQueryStateListener#onQueryComplete(int,
     *      String)
     */
    @Override
    public void loadBigRState(Context context,
                              OnBigRQueryStateListener listener) {
        ((AccountApi) initProxy(getGameCommonImpl())).loadBigRState(
                context, listener);
    }

    /**
     * 启动大R服务中心
     *
     * @param context
     */
    @Override
    public void showBigRService(Context context) {
        ((AccountApi) initProxy(getGameCommonImpl())).showBigRService(
                context);
    }

    /**
     * 帐号登录
     *
     * @param context
     */
    @Override
    public void doWanmeiLogin(Context context) {
        ((AccountApi) initProxy(getGameCommonImpl())).doWanmeiLogin(context);
    }

    /**
     * fullScreen is forwarded exactly as given; the facade does not consult isFullScreen to supply
     * or override it.
     */
    @Override
    public void doWanmeiLogin(Context context, boolean fullScreen) {
        ((AccountApi) initProxy(getGameCommonImpl())).doWanmeiLogin(
                context, fullScreen);
    }

    /**
     * 帐号登录
     * @param loginListener
     */
    @Override
    public void doWanmeiLogin(Context context, OnLoginListener loginListener) {
        ((AccountApi) initProxy(getGameCommonImpl())).doWanmeiLogin(
                context, loginListener);
    }

    /**
     * SDK帐号登录
     *
     * @param context
     */
    @Override
    public void doEvdavanLogin(Context context) {
        ((AccountApi) initProxy(getGameCommonImpl())).doEvdavanLogin(context);
    }

    /**
     * As with doWanmeiLogin, fullScreen is forwarded unchanged and not taken from isFullScreen.
     */
    @Override
    public void doEvdavanLogin(Context context, boolean fullScreen) {
        ((AccountApi) initProxy(getGameCommonImpl())).doEvdavanLogin(
                context, fullScreen);
    }

    /**
     * SDK帐号登录
     *
     * @param context
     */
    @Override
    public void doEvdavanLogin(Context context, OnLoginListener loginListener) {
        ((AccountApi) initProxy(getGameCommonImpl())).doEvdavanLogin(context,
                loginListener);
    }

    /**
     * 获取校验后的帐号
     *
     * @param listener
     *            校验回调
     */
    @Override
    public void getValidAccount(Context context,
                                OnValidAccountListener listener) {
        ((AccountApi) initProxy(getGameCommonImpl())).getValidAccount(context,
                listener);
    }

    /**
     * 获取外部邀请链接
     *
     * @param context
     * @return
     */
    @Override
    public String getExternalInviteUrl(Context context) {
        // The string is returned exactly as the implementation gives it; no null or empty check is
        // made here.
        return ((AccountApi) initProxy(getGameCommonImpl())).getExternalInviteUrl(context);
    }

    /**
     * 判断当前是否绑定了手机号
     * @param context
     * @return true 已绑定
     */
    @Override
    public boolean isHasBindCellphone(Context context) {

        // context is not checked before forwarding, unlike startBindOrChangeBindPhone and
        // setRoleAndServer.
        return ((AccountApi) initProxy(getGameCommonImpl())).isHasBindCellphone(context);

    }

    /**
     * 判断当前是否绑定了邮箱
     * @param context
     * @return <code>true</code>，绑定了邮箱
     */
    @Override
    public boolean isHasBindEmail(Context context) {

       return ((AccountApi) initProxy(getGameCommonImpl())).isHasBindEmail(context);

    }

    // ====实名认证（普通实名认证）
    /**
     * 判断当前用户是否已认证
     * @return <code>true</code>，已认证
     */
    @Override
    public boolean isHasIdentification(Context context) {
       // Answers for the ordinary identification flow. The OnIdentificationStateListener overloads
       // below are the ones that report a result code.
       return ((AccountApi) initProxy(getGameCommonImpl())).isHasIdentification(context);
    }

    // ====实名认证（普通实名认证）
    /**
     * 开启实名认证页面
     */
    @Override
    @Deprecated
    public void identification(Context context, OnIdentificationListener listener) {
        ((AccountApi) initProxy(getGameCommonImpl())).identification(context, listener);
    }

    /***
     *
     * @param context
     * @param isFocused 是否为强制实名
     * @param listener
     */
    @Override
    @Deprecated
    public void identification(Context context,boolean isFocused, OnIdentificationListener listener) {
        ((AccountApi) initProxy(getGameCommonImpl())).identification(context, isFocused,listener);

    }


    // ====实名认证（高级实名认证）
    /**
     * 开启实名认证页面
     * @param context
     * @param listener
     */
    @Override
    public void identification(Context context, OnIdentificationStateListener listener) {
        ((AccountApi) initProxy(getGameCommonImpl())).identification(context, listener);
    }

    /***
     *
     * @param context
     * @param isFocused 是否为强制实名
     * @param listener
     */
    @Override
    public void identification(Context context,boolean isFocused, OnIdentificationStateListener listener) {
        ((AccountApi) initProxy(getGameCommonImpl())).identification(context, isFocused, listener);
    }

    /**
     * 验证手机状态
     */
    @Override
    public void verifyPhoneState(Context context) {
        ((AccountApi) initProxy(getGameCommonImpl())).verifyPhoneState(context);
    }
    // ===========================================================================================================

    /**
     * 设置是否开启WiFi电源锁
     *
     * @param isOpen
     *            true为开启
     */
    public void setOpenWifiPowerLock(Context context, boolean isOpen) {
        // Bypasses the proxies and all three implementations. The call goes straight to the
        // NetworkManager that getInstance returns for this context.
        NetworkManager.getInstance(context).setWakeLockEnabled(isOpen);
    }

    //DIRECTION


    /**
     * 设置悬浮球停靠位置
     *
     * @param direction
     *            悬浮球在屏幕中的停靠位置
     */
    @Override
    public void setDirection(AbstractFloatView.Direction direction) {
        ((GameSystem) initProxy(getGameSystemImpl()))
                .setDirection(direction);
    }


    /**
     * 修改悬浮球位置
     *
     * @param directionY
     *            悬浮球垂直方向位置
     */
    @Override
    public void setDirectionY(float directionY) {
        ((GameSystem) initProxy(getGameSystemImpl()))
                .setDirectionY(directionY);
    }


    /**
     * 设置悬浮球是否可拖动
     *
     * @param canAdsorbMove
     */
    @Override
    public void setCanAdsorbMove(boolean canAdsorbMove) {
        ((GameSystem) initProxy(getGameSystemImpl()))
                .setCanAdsorbMove(canAdsorbMove);
    }

    /**
     * Reads back the value set by setCanAdsorbMove, through the same cached GameSystemImpl.
     */
    @Override
    public boolean getCanAdsorbMove() {
        return ((GameSystem) initProxy(getGameSystemImpl()))
                .getCanAdsorbMove();

    }


    /**
     * 设置悬浮球是否使用小球
     *
     * @param isUseSmallFloatView
     */
    @Override
    public void setUseSmallFloatView(boolean isUseSmallFloatView) {
        ((GameSystem) initProxy(getGameSystemImpl()))
                .setUseSmallFloatView(isUseSmallFloatView);
    }

    /**
     * 设置悬浮球menu列表是否横向显示
     */
    @Override
    public void setFloatViewMenuHorizontal(Context context, boolean isHorizontal) {
        ((GameSystem) initProxy(getGameSystemImpl()))
                .setFloatViewMenuHorizontal(context, isHorizontal);
    }

    // ===========================================================================================================
    // 是否进行隐藏悬浮球动作
    @Override
    public void setHideFloatView(Activity currentActivity,String currentActivityMark, boolean ishidden) {
        ((GameSystem) initProxy(getGameSystemImpl()))
                .setHideFloatView(currentActivity,currentActivityMark ,ishidden);
    }

    /**
     * 设置是否全屏
     *
     *
     * @param context
     */
    @Override
    public void setFullScreen(Context context,boolean isFullScreen) {
        ((GameSystem) initProxy(getGameSystemImpl()))
                .setFullScreen(context,isFullScreen);

    }

    /***
     *
     * @param context
     * @return true 全屏
     */
    @Override
    public boolean isFullScreen(Context context) {
        // Pairs with setFullScreen; both go through the one cached GameSystemImpl.
        return ((GameSystem) initProxy(getGameSystemImpl())).isFullScreen(context);
    }

    /**
     * 设置是否为调试模式
     * @param context
     * @param isDebug
     */
    @Override
    public void setDebugMode(Context context,boolean isDebug) {


        ((GameSystem) initProxy(getGameSystemImpl()))
                .setDebugMode(context, isDebug);

    }

    /**
     * Activity创建时调用
     *
     */
    @Override
    public void onCreate(String currentActivityMark) {
        ((GameSystem) initProxy(getGameSystemImpl())).onCreate(currentActivityMark);
    }

    /**
     * The lifecycle forwards pass the Activity together with a caller-chosen mark string. onCreate
     * and onDestroy take only the mark, so that string is the only link between those two calls
     * and the Activity passed to the others.
     */
    @Override
    public void onResume(Activity currentActivity, String currentActivityMark) {
        ((GameSystem) initProxy(getGameSystemImpl())).onResume( currentActivity,currentActivityMark);

    }

    @Override
    public void onRestart(Activity currentActivity, String currentActivityMark) {
        ((GameSystem) initProxy(getGameSystemImpl())).onRestart( currentActivity,currentActivityMark);
    }

    /**
     * Forwarded with no ordering check here, so nothing in the facade enforces a call order among
     * onCreate, onResume, onPause and onDestroy.
     */
    @Override
    public void onPause(Activity currentActivity, String currentActivityMark) {
        ((GameSystem) initProxy(getGameSystemImpl())).onPause(currentActivity,currentActivityMark);
    }

    @Override
    public void onAttachedToWindow(Activity currentActivity, String currentActivityMark) {
        ((GameSystem) initProxy(getGameSystemImpl())).onAttachedToWindow( currentActivity,currentActivityMark);
    }

    /**
     * Receives only the mark; the Activity given to onResume or onPause is not passed on here.
     */
    @Override
    public void onDestroy(String currentActivityMark) {
        ((GameSystem) initProxy(getGameSystemImpl())).onDestroy( currentActivityMark);
    }

    /**
     * 获取设备ID
     *
     * @param context
     * @return 设备ID
     */
    @Override
    public String getDeviceId(Context context) {
        // Goes to the GameSystem implementation, not the account one; the string is returned
        // without caching, so each call asks GameSystemImpl again.
        return ((GameSystem) initProxy(getGameSystemImpl()))
                .getDeviceId(context);
    }

    /***
     * 设置是否隐藏个人中心里面的我的信息（手机号邮箱）
     * @param isHide
     */
    @Override
    public void hidePersonChargeInfo(Context context,boolean isHide) {
        ((GameSystem) initProxy(getGameSystemImpl())).hidePersonChargeInfo(context,isHide);

    }

    /**
     * 是否隐藏了个人中心的我的信息（手机号邮箱）
     *
     * @param context
     * @return
     */
    @Override
    public boolean isHidePersonChargeInfo(Context context) {
        // Pairs with hidePersonChargeInfo on the same cached GameSystemImpl.
        return ((GameSystem) initProxy(getGameSystemImpl())).isHidePersonChargeInfo(context);
    }

    /***
     * 判断当前登录帐号是否是临时帐号
     *
     * @param context
     * @return
     */
    @Override
    public boolean isCurrentAccountTemporary(Context context) {
        // Placed among the GameSystem methods, but it forwards to the AccountApi implementation,
        // EvdavanSdkImpl.
        return ((AccountApi) initProxy(getGameCommonImpl())).isCurrentAccountTemporary(context);
    }


    /**
     * 绑定或修改绑定手机
     *
     * @param context
     */
    @Override
    public void startBindOrChangeBindPhone(Context context) {

        // Checked at the facade, so a null context fails here with IllegalArgumentException before
        // any proxy is built or EvdavanSdkImpl is created.
        if (context == null) {
            throw new IllegalArgumentException(
                    "Context can't be null!");
        }
        ((AccountApi) initProxy(getGameCommonImpl())).startBindOrChangeBindPhone(context);
    }

    /**
     * 设置角色与服务器信息
     *
     * @param context
     * @param roleId
     *            角色唯一标识Id
     * @param roleName
     * @param serverId
     * @param serverName
     */
    @Override
    public void setRoleAndServer(Context context, String roleId, String roleName,
                                 int serverId, String serverName) {

        // roleId, roleName and serverName must each be non-empty. serverId is not checked, so 0 or
        // a negative id is forwarded. Example: roleName "" throws, while serverId -1 with the
        // three strings set reaches the implementation.
        if (context == null || ValidatorUtil.isEmptyOrNull(roleId)|| ValidatorUtil.isEmptyOrNull(roleName)||ValidatorUtil.isEmptyOrNull(serverName) ) {
            throw new IllegalArgumentException(
                    "Role and server info can't be null!");
        }
        ((AccountApi) initProxy(getGameCommonImpl())).setRoleAndServer(context, roleId, roleName, serverId, serverName);

    }

    /***
     * 启动扫码页面
     */
    @Override
    public void startScanCode(Context context) {

        ((AccountApi) initProxy(getGameCommonImpl())).startScanCode(context);

    }

    /**
     * 设置悬浮球是否支持刘海屏
     * @param isSupportCutout
     */
    @Override
    public void setFloatViewSupportCutout(Context context,boolean isSupportCutout) {
        ((GameSystem) initProxy(getGameSystemImpl())).setFloatViewSupportCutout(context,isSupportCutout);
    }


    // ==========================================================_广播事件设置==========================================================


    /**
     * 绑定或修改绑定手机/验证手机的本地广播
     */
    public final static String ACTION_BIND_OR_VERIFY_PHONE_BROADCAST = "evdavan.intent.action.BIND_OR_VERIFY_PHONE";

    /**
     * PC端扫码登录成功的本地广播
     */
    public final static String ACTION_PC_LOIGN_SUCCESS_BROADCAST = "evdavan.intent.action.PCLOIGN_SUCCESS";

    /**
     * The three int constants below (1 bind success, 2 verify success, 3 verify fail) share its
     * name prefix. This class only declares them and sends no broadcast itself.
     */
    public final static String BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_KEY = "bind_or_verify_phone";

    /***
     * 绑定手机成功
     */
    public final static int BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_BIND_SUCCESS = 1;

    /***
     * 认证手机成功
     */
    public final static int BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_VERIFY_SUCCESS = 2;

    /***
     * 认证手机失败
     */
    public final static int BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_VERIFY_FAIL = 3;

    /**
     * 注册广播<ul>
     * 意图列举：
     * <li> {@link #ACTION_BIND_OR_VERIFY_PHONE_BROADCAST}
     * <li> {@link #ACTION_PC_LOIGN_SUCCESS_BROADCAST}
     * </ul>
     * @param context
     * @param broadcastReceiver
     * @param actions
     */
    public static void registerReceiver(Context context, BroadcastReceiver broadcastReceiver,String[] actions) {
        // The filter is built before the guard below, so it is simply discarded when there are no
        // actions.
        IntentFilter intentFilter = new IntentFilter();
        // Null or empty actions return without registering anything; in that case the receiver is
        // never added to the manager.
        if (actions == null || actions.length == 0) {
            return;
        }
        for (String action : actions) {
            // Null and empty entries are skipped. For example, {"",
            // ACTION_PC_LOIGN_SUCCESS_BROADCAST} registers for the PC action only. If every entry
            // is skipped, the receiver is still registered, with a filter that matches no action.
            if (!ValidatorUtil.isEmptyOrNull(action)) {
                intentFilter.addAction(action);
            }
        }
        // LocalBroadcastManager delivers only broadcasts sent through it inside this app's
        // process, never system or cross-app broadcasts. Its getInstance keys on the application
        // context, so any Context from the same app yields the same manager.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 注销广播
     *
     * @param context
     * @param broadcastReceiver
     */
    public static void unRegisterReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        // Uses the same per-application manager as registerReceiver; the receiver passed here has
        // to be the same object that was registered.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    // ==========================================================================================================================================


    /**
     * 系统初始化失败
     */
    public static final short INIT_FAILED = -1;

    /**
     * 系统初始化异常
     */
    public static final short INIT_ERROR = -2;

    /**
     * 系统初始化成功
     */
    public static final short INIT_SUCCESS = 0;

    /**
     * 普通登录
     */
    public static final short NORMAL_LOGIN = 0;

    /**
     * SDK帐号唯一登录
     */
    public static final short EVDAVAN_LOGIN_UNIQUE = 1;

    /**
     * 合作帐号唯一登录
     */
    public static final short WANMEI_LOGIN_UNIQUE = 2;

    /**
     * 二维码支持的平台 - 通用android
     */
    public static final short QR_CODE_ACCOUNT_PLATFORM_ANDROID = 1;

    /**
     * 二维码支持的平台 - IOS
     */
    public static final short QR_CODE_ACCOUNT_PLATFORM_IOS = 3;

    /**
     * 绑定QQ
     */
    public static final short BIND_QQ = 0;

    /**
     * 绑定新浪
     */
    public static final short BIND_SINA = 2;

}

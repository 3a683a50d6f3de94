/*
 * Connects the OneSDK channel framework to EvdavanPlatform: init, login, logout, payment, role
 * reporting, identification data and a set of named extra functions are each forwarded to
 * EvdavanPlatform, and its integer result codes are translated into the framework's callbacks.
 * Init first pushes debug mode and float view settings from the init config, then calls
 * initAppInfo, whose listener reports the init result later. Login stores the IChannelLogin so the
 * shared mOnLoginListener can report to it, and on success the account uid and token go on to
 * loginOneSDK for a second-stage result. Lifecycle calls carry a per-instance mark created in
 * onCreate. A broadcast receiver and the mOneSDKListener field route phone-binding and scan-login
 * events to the last listener stored by callFunctions.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.floatwindow.AbstractFloatView;
import com.brimemex.onesdk.onesdkcommon.onesdkchannel.support.SupportFunctionRegistry;
import com.brimemex.onesdk.onesdkcommon.onesdkparams.CommonLoginParams;
import com.brimemex.onesdk.onesdkcommon.onesdkparams.CommonOrderParams;
import com.brimemex.onesdk.onesdkcore.config.ConfigReader;
import com.brimemex.onesdk.onesdkcore.framework.IChannelInit;
import com.brimemex.onesdk.onesdkcore.framework.IChannelLogin;
import com.brimemex.onesdk.onesdkcore.framework.IChannelLogout;
import com.brimemex.onesdk.onesdkcore.framework.IChannelPay;
import com.brimemex.onesdk.onesdkcore.framework.IOneSDKChannelLogin;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKChannelBase;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKDevConfig;
import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKIdentification;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;
import com.brimemex.onesdk.onesdkcore.param.Param;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * State lives in instance fields written by earlier hooks, so later hooks depend on that order:
 * onCreate sets the instance mark, onLoginImpl sets mChannelLogin, onLogoutImpl sets
 * mChannelLogout, and callFunctions sets mOneSDKListener.
 */
public final class OneSDKChannel extends OneSDKChannelBase {

    private static final String TAG = "OneSDKChannel";
    /**
     * This id is also the prefix stripped from OneSDK user ids in evdavanPay, and getMainChannelId
     * returns it too.
     */
    private static final int CHANNEL_ID = 9;
    /**
     * Returned by getChannelName.
     */
    private static final String CHANNEL_NAME = "evdavan";
    /**
     * Returned by getChannelVersion.
     */
    private static final String CHANNEL_VERSION = "4.5.14";

    /**
     * Returned by the getLoginSchemeVersion override as the string "2".
     */
    private static final String LOGIN_SCHEME_VERSION = "2";//登录协议类型

    /**
     * Handler() with no Looper argument binds to the Looper of the thread that constructs this
     * object; float view hide and show are posted through it, so they run after callFunctions has
     * returned.
     */
    private Handler mHandler = new Handler();

    /**
     * Copy of the floatLocation config value; 0 selects LEFT and any other value selects RIGHT.
     */
    private int mFloatLocation;//浮标所在位置
    private boolean mCanAdsorbMove;
    /**
     * Set by onLoginImpl and read by mOnLoginListener, so every login result goes to the
     * IChannelLogin passed in the latest onLoginImpl call.
     */
    private IChannelLogin mChannelLogin;
    /**
     * Set by onLogoutImpl and may be null; when null, logout codes 5 and 6 fall back to
     * onesdkChannelLogoutSuccess instead.
     */
    private IChannelLogout mChannelLogout;
    /**
     * Created in onCreate and passed to EvdavanPlatform lifecycle calls and to float view hide and
     * show.
     */
    private String mCurrentActivityInstanceMark;

    /**
     * Returns a fixed config, mainland online network mode with mainland locale mode; nothing is
     * read from the init or login config here.
     */
    @Override
    public OneSDKDevConfig initOneSDKDevEnv() {
        DownloadParams.NetMode netMode = DownloadParams.NetMode.MAINLAND_ONLINE;
        OneSDKDevConfig cfg = new OneSDKDevConfig.Builder(netMode)
                .localeMode(OneSDKLocalConfig.LocaleMode.MAINLAND).build();
        return cfg;
    }

    /**
     * This field and the next two are written only in initFloatViewParams and passed straight on
     * to EvdavanPlatform; nothing else reads them.
     */
    private float mDirectionY;
    private boolean mUseSmallFloatView;
    private boolean mFloatViewMenuHorizontal;

    /**
     * 初始化浮标一些参数
     */
    private void initFloatViewParams() {
        // Every key read below must exist in the init config, because each get() result is
        // dereferenced without a check; a missing key throws NullPointerException before any later
        // setting is applied.
        HashMap<String, Param> initParams = getInitConfig();
        //设置是否处于debug模式
        EvdavanPlatform.getInstance().setDebugMode(getActivity(), OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkIsDebug());

        //浮标要显示的位置（左或者右）默认左边
        mFloatLocation = initParams.get("floatLocation").getIntValue();
        // Only 0 selects LEFT; for example 1, 2 or -1 all select RIGHT.
        if (mFloatLocation == 0) {
            EvdavanPlatform.getInstance().setDirection(AbstractFloatView.Direction.LEFT);
        } else {
            EvdavanPlatform.getInstance().setDirection(AbstractFloatView.Direction.RIGHT);
        }

        //浮标是否可以自动移动
        mCanAdsorbMove = initParams.get("canAdsorbMove").getBooleanValue();
        EvdavanPlatform.getInstance().setCanAdsorbMove(mCanAdsorbMove);
        //设置浮标是否全屏模式
        EvdavanPlatform.getInstance().setFullScreen(getActivity(), true);

        // Read as a float and passed to setDirectionY unchanged.
        mDirectionY = initParams.get("floatLocationY").getFloatValue();
        EvdavanPlatform.getInstance().setDirectionY(mDirectionY);
        //选择浮标视图模式
        mUseSmallFloatView = initParams.get("useSmallFloatView").getBooleanValue();
        EvdavanPlatform.getInstance().setUseSmallFloatView(mUseSmallFloatView);
        //是否横向显示浮标菜单
        mFloatViewMenuHorizontal = initParams.get("floatViewMenuHorizontal").getBooleanValue();
        EvdavanPlatform.getInstance() .setFloatViewMenuHorizontal(getActivity(),mFloatViewMenuHorizontal);
    }

    /**
     * 初始化老虎sdk
     */
    private void initEvdavanApp(final IChannelInit iChannelInit){
        // Reads evdavan_appId as an int, evdavan_appKey as a string and openWifiLock as a boolean;
        // as in initFloatViewParams, each key must be present.
        HashMap<String, Param> initParams = getInitConfig();
        // 设置老虎appid和key
        int appID = initParams.get("evdavan_appId").getIntValue();
        String appKey = initParams.get("evdavan_appKey").getStringValue();
        // initAppInfo answers through the listener: -1 fails the channel init with the message
        // "-1" and finishes the activity, 0 reports success, and no other code is handled, so for
        // any other value iChannelInit receives no callback.
        EvdavanPlatform.getInstance().initAppInfo(getActivity(), appID, appKey, new EvdavanPlatform.OnInitListener() {
            @Override
            public void initFinished(int resultCode) {
                switch (resultCode) {
                    case -1:
                        iChannelInit.onChannelInitFail(String.valueOf(resultCode));
                        getActivity().finish();
                        break;
                    case 0:
                        LogUtil.d(TAG,"init evdavan Succeed");
                        iChannelInit.onChannelInitSucceed();
                        break;
                }
            }
        });
        // The wifi lock setting is applied right after initAppInfo is called, without waiting for
        // initFinished, so the next log line is written whether or not init has completed.
        boolean openWifiPowerLock = initParams.get("openWifiLock").getBooleanValue();
        EvdavanPlatform.getInstance().setOpenWifiPowerLock(getActivity(), openWifiPowerLock);
        LogUtil.d(TAG,"init initSucceed init ok");
    }

    /**
     * 在老虎sdk处理登录
     */
    private void evdavanLogin(Activity activity){
        // loginType comes from the login config and must be present there; 0 calls loginForGame, 1
        // doWanmeiLogin and 2 doEvdavanLogin.
        HashMap<String, Param> loginParam = getLoginConfig();
        int loginType = loginParam.get("loginType").getIntValue();
        LogUtil.d(TAG,"loginType:"+loginType);
        // All three login paths share mOnLoginListener. A loginType outside 0 to 2 starts no
        // login, and mChannelLogin then gets no result.
        switch (loginType) {
            case 0:
                LogUtil.d(TAG," loginForGame loginType:"+loginType);
                EvdavanPlatform.getInstance().loginForGame(activity, mOnLoginListener);
                break;
            case 1:
                LogUtil.d(TAG," doWanmeiLogin loginType:"+loginType);
                EvdavanPlatform.getInstance().doWanmeiLogin(activity, mOnLoginListener);
                break;
            case 2: // 老虎
                LogUtil.d(TAG," doEvdavanLogin loginType:"+loginType);
                EvdavanPlatform.getInstance().doEvdavanLogin(activity, mOnLoginListener);
                break;
        }
    }

    /**
     * Price, description (from the product description) and server id are set on every order; the
     * order number is not set here, and evdavanPay adds it after this returns.
     */
    private EvdavanOrder getEvdavanOrder(OneSDKOrderParams paramHashMap, String orderId) {
        EvdavanOrder evdavanOrder = new EvdavanOrder();
        evdavanOrder.setPrice(paramHashMap.getPrice());
        evdavanOrder.setDescription(paramHashMap.getProductDesc());
        evdavanOrder.setServerId(paramHashMap.getServerId());
        // The platform value is read from EvdavanPlatform on each call rather than cached;
        // onPayInit reads it again separately.
        int qrCodeAccountPlatform = EvdavanPlatform.getInstance().getQRCodeAccountPlatform(getActivity());
        // Product data and the purchase token are attached only when the platform reports 3. The
        // orderId argument must then be JSON with a "evdavanPurchaseToken" field; if it is not, the
        // stack trace is printed and the order goes out without a verify sign.
        if (qrCodeAccountPlatform == 3) {
            evdavanOrder.setGoodId(paramHashMap.getProductId());
            evdavanOrder.setGoodNum(paramHashMap.getProductCount());
            evdavanOrder.setGoodInfo(paramHashMap.getProductName());
            try {
                JSONObject jsonObject = new JSONObject(orderId);
                String purchaseToken = jsonObject.getString("evdavanPurchaseToken");
                evdavanOrder.setVerifySign(purchaseToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return evdavanOrder;
    }

    /**
     * Builds and sends the Evdavan order only after checking that the OneSDK user and the current
     * Evdavan account are the same person; the pay result then reaches iChannelPay solely through
     * the payment listener.
     */
    private void evdavanPay(OneSDKOrderParams orderParams, String orderId, final IChannelPay iChannelPay){
        //切换账号，重新登录处理，提示打印log
        String oneUserId = initOneSDKDevFacade().getAccount().getUserId();
        Account currentAccount = EvdavanPlatform.getInstance().getCurrentAccount(getActivity());
        // The OneSDK user id carries the channel id as a prefix, so with CHANNEL_ID 9 an id
        // "9_12345" becomes "12345" once every "9_" is removed, and it must equal the Evdavan
        // account's user id. On a mismatch only a toast is shown and no order is sent to
        // EvdavanPlatform.
        if(!oneUserId.replace(String.valueOf(getChannelId())+"_","")
                .equals(String.valueOf(currentAccount.getUserId()))){
            Toast.makeText(getActivity(),"系统检测到您的账号存在异常，无法进行储值，请您退出游戏重新登录，然后在继续游戏",Toast.LENGTH_LONG).show();
        } else {
            EvdavanOrder evdavanOrder = getEvdavanOrder(orderParams, orderId);
            // The order number given to Evdavan is the OneSDK order id, not the orderId argument,
            // which is only read as a token carrier above.
            evdavanOrder.setOrderNo(getOneSDKOrderId());
            EvdavanPlatform.getInstance().payment(getActivity(), evdavanOrder,
                    new EvdavanPlatform.OnPayProcessListener() {
                @Override
                public void finishPayProcess(int resultCode) {
                    // Result 0 only logs and the flow waits for a later code; 1 fails with code 1,
                    // 3 fails with code 3, 2 succeeds, and anything else is reported as unknown,
                    // so 7 becomes onCommonChannelPayUnknow("error code: 7").
                    switch (resultCode) {
                        case 1:
                            iChannelPay.onCommonChannelPayFail(1, "PLATFORM_ORDER_FAIL");
                            LogUtil.d(TAG,"下单失败");
                            break;
                        case 0:
                            LogUtil.d(TAG,"下单成功");
                            break;
                        case 2:
                            iChannelPay.onCommonChannelPaySucceed();
                            LogUtil.d(TAG,"支付成功");
                            break;
                        case 3:
                            iChannelPay.onCommonChannelPayFail(3, "PLATFORM_ORDER_PAY_FAIL");
                            LogUtil.d(TAG,"支付失败");
                            break;
                        default:
                            iChannelPay.onCommonChannelPayUnknow("error code: " + resultCode);
                            LogUtil.d(TAG,"error code: " + resultCode);
                            break;
                    }
                }
            });
        }


    }

    /**
     * Returns the constant version string "4.5.14"; not marked as an override.
     */
    public String getChannelVersion() {
        return CHANNEL_VERSION;
    }

    public int getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    @Override
    public ConfigReader getConfigReader() {
        // Creates a new OneSDKChannelConfigReader for the current activity on each call; nothing
        // is cached.
        return new OneSDKChannelConfigReader(getActivity());
    }

    @Override
    protected void submitCreateRoleUserinfo(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        // The same call is made for role creation, entering a server and levelling up. The
        // completion callback fires right after it, without waiting on EvdavanPlatform.
        EvdavanPlatform.getInstance().setRoleAndServer(getActivity(), userInfo.getRoleId(), userInfo.getRoleName(), userInfo.getZoneId(),userInfo.getZoneName());

        // onComplete is called before the log output below, so whatever the callback starts runs
        // before printUserInfo.
        iCompleteCallback.onComplete();
        LogUtil.d(TAG,"创建角色");
        printUserInfo(userInfo);
    }

    /**
     * Same setRoleAndServer call and immediate onComplete as role creation; only the log text
     * differs.
     */
    @Override
    protected void submitEnterServerUserinfo(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        EvdavanPlatform.getInstance().setRoleAndServer(getActivity(), userInfo.getRoleId(), userInfo.getRoleName(), userInfo.getZoneId(),userInfo.getZoneName());
        iCompleteCallback.onComplete();
        LogUtil.d(TAG,"角色进入服务器");
        printUserInfo(userInfo);
    }

    /**
     * Same as the two methods above; level-up passes the same role and zone fields, and the level
     * itself is only logged.
     */
    @Override
    protected void submitLevelUpUserinfo(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        EvdavanPlatform.getInstance().setRoleAndServer(getActivity(), userInfo.getRoleId(), userInfo.getRoleName(), userInfo.getZoneId(),userInfo.getZoneName());
        iCompleteCallback.onComplete();
        LogUtil.d(TAG,"角色升级");
        printUserInfo(userInfo);

    }

    /**
     * Builds one log entry of nine "label:value" pairs separated by newlines, with no newline
     * after the last, and writes it once at debug level.
     */
    private void printUserInfo(OneSDKUserInfo oneSDKUserInfo){
        StringBuffer roleInfo = new StringBuffer();
        roleInfo.append("roleId:").append(oneSDKUserInfo.getRoleId()).append("\n")
                .append("roleName:").append(oneSDKUserInfo.getRoleName()).append("\n")
                .append("roleCreateTime:").append(oneSDKUserInfo.getRoleCreateTime()).append("\n")
                .append("lv:").append(oneSDKUserInfo.getLv()).append("\n")
                .append("vip:").append(oneSDKUserInfo.getVip()).append("\n")
                .append("balance:").append(oneSDKUserInfo.getBalance()).append("\n")
                .append("partyName(帮会):").append(oneSDKUserInfo.getPartyName()).append("\n")
                .append("zoneid(区服id):").append(oneSDKUserInfo.getZoneId()).append("\n")
                .append("zoneName(区服name):").append(oneSDKUserInfo.getZoneName());
        LogUtil.d(TAG,roleInfo.toString());
    }

    @Override
    public void onInitImpl(IChannelInit iChannelInit) {
        Log.i("OneSDKChannel", "onInitImpl: 0000000000000000");
        // Order: debug mode and float view settings reach EvdavanPlatform before initAppInfo is
        // called.
        initFloatViewParams();
        // The init result is not returned here; it arrives later through the listener set up in
        // initEvdavanApp.
        initEvdavanApp(iChannelInit);
    }


    /**
     * The callback is stored before the login starts, so the shared listener can reach it; a
     * second call replaces it, and results from an earlier login then go to the new callback.
     */
    @Override
    public void onLoginImpl(IChannelLogin iChannelLogin) {
        mChannelLogin = iChannelLogin;
        evdavanLogin(getActivity());
    }

    /**
     * Forwards unchanged. When the account check in evdavanPay fails, only a toast appears and
     * iChannelPay receives no callback.
     */
    @Override
    public void onPayImpl(OneSDKOrderParams oneSDKPaymentParams, String orderId, IChannelPay iChannelPay) {
        evdavanPay(oneSDKPaymentParams, orderId, iChannelPay);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        // A millisecond timestamp is used as the instance mark. The same mark is passed to every
        // EvdavanPlatform lifecycle call and to float view show and hide, so they all refer to this
        // activity instance.
        mCurrentActivityInstanceMark = System.currentTimeMillis() + ""; //生成一个唯一的浮标实例标志
        LogUtil.d(TAG,"mCurrentActivityInstanceMark:" + mCurrentActivityInstanceMark);
        // The receiver is registered before EvdavanPlatform.onCreate and is unregistered in both
        // onDestroy and onRelease.
        EvdavanPlatform.registerReceiver(getActivity(), mReceiver, new String[] { "evdavan.intent.action.BIND_OR_VERIFY_PHONE", "evdavan.intent.action.PCLOIGN_SUCCESS" });
        EvdavanPlatform.getInstance().onCreate(mCurrentActivityInstanceMark);
        // In each lifecycle method the EvdavanPlatform call comes before the super call.
        super.onCreate(savedInstanceState,completeCallBack);
    }


    /**
     * onResume, onRestart, onAttachedToWindow and onPause each pass the current activity plus the
     * mark from onCreate, so onCreate must have run first for the mark to be set.
     */
    @Override
    public void onResume(IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        EvdavanPlatform.getInstance().onResume(getActivity(), mCurrentActivityInstanceMark);
        super.onResume(completeCallBack);
    }

    @Override
    public void onRestart(IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        EvdavanPlatform.getInstance().onRestart(getActivity(), mCurrentActivityInstanceMark);
        super.onRestart(completeCallBack);
    }

    @Override
    public void onAttachedToWindow(IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        EvdavanPlatform.getInstance().onAttachedToWindow(getActivity(), mCurrentActivityInstanceMark);
        super.onAttachedToWindow(completeCallBack);
    }

    @Override
    public void onPause(IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        // Activity onPause
        EvdavanPlatform.getInstance().onPause(getActivity(), mCurrentActivityInstanceMark);
        super.onPause(completeCallBack);
    }

    /**
     * Unlike the other lifecycle calls, EvdavanPlatform.onDestroy receives only the mark and not
     * the activity, as onCreate does.
     */
    @Override
    public void onDestroy(IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        // Activity onDestroy
        EvdavanPlatform.unRegisterReceiver(getActivity(), mReceiver);
        EvdavanPlatform.getInstance().onDestroy(mCurrentActivityInstanceMark);
        super.onDestroy(completeCallBack);
    }

    @Override
    protected String getLoginSchemeVersion() {
        return LOGIN_SCHEME_VERSION;
    }

    /**
     * For the back key the framework is told through onGameHasExitView; every key, back included,
     * returns false, so the event is never consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event, IOneSDKAPICallback.IExitCallback exitCallBack) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitCallBack.onGameHasExitView();
        }
        return false;
    }

    @Override
    public void onRelease(IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        EvdavanPlatform.unRegisterReceiver(getActivity(), mReceiver);
        super.onRelease(completeCallBack);
    }

    /**
     * Both this and onRequestPermissionsResult only delegate to the base class; nothing is passed
     * to EvdavanPlatform from either.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        super.onActivityResult(requestCode, resultCode, data, iCompleteCallBack);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults, iCompleteCallBack);
    }


    /**
     * canIdentification is set to true on every call; with no current account the remaining fields
     * keep the defaults of a new OneSDKIdentification.
     */
    @Override
    protected OneSDKIdentification getChannelIdentification() {
        OneSDKIdentification oneSDKIdentification = new OneSDKIdentification();
        oneSDKIdentification.setCanIdentification(true);
        Account account = EvdavanPlatform.getInstance().getCurrentAccount(getActivity());
        if (account!=null) {
            oneSDKIdentification.setHasIdentification(EvdavanPlatform.getInstance().isHasIdentification(getActivity()));
            oneSDKIdentification.setAge(account.getRealNameAge());
            OneSDKIdentification.Sex sex;
            // 1 maps to MALE and 2 to FEMALE; 0 and any other value, for example 5, map to
            // UNKNOWN.
            switch (account.getRealNameSex()){
                case 0:
                    sex = OneSDKIdentification.Sex.UNKNOWN;
                    break;
                case 1:
                    sex = OneSDKIdentification.Sex.MALE;
                    break;
                case 2:
                    sex = OneSDKIdentification.Sex.FEMALE;
                    break;
                default:
                    sex = OneSDKIdentification.Sex.UNKNOWN;
            }
            oneSDKIdentification.setSex(sex);
            OneSDKIdentification.CitizenType citizenType;
            // 1 maps to MAINLAND and 2 to OVERSEAS; 0 and any other value map to UNIDENTIFICATION.
            switch (account.getRealNameCivicType()){
                case 0:
                    citizenType = OneSDKIdentification.CitizenType.UNIDENTIFICATION;
                    break;
                case 1:
                    citizenType = OneSDKIdentification.CitizenType.MAINLAND;
                    break;
                case 2:
                    citizenType = OneSDKIdentification.CitizenType.OVERSEAS;
                    break;
                default:
                    citizenType = OneSDKIdentification.CitizenType.UNIDENTIFICATION;
            }
            oneSDKIdentification.setCitizenType(citizenType);

        }
        return oneSDKIdentification;
    }


    /**
     * Registered in onCreate for the two actions matched below; results go to mOneSDKListener, the
     * listener most recently stored by callFunctions.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("evdavan.intent.action.BIND_OR_VERIFY_PHONE".equals(intent.getAction())) {
                // The extra defaults to -1 when absent. Values 1 and 2 both report code 0 with the
                // current account's phone, 3 reports -1, and any other value, a missing extra
                // included, reports nothing.
                switch (intent.getIntExtra("bind_or_verify_phone", -1)) {
                    case 1:
                        LogUtil.d(TAG,"手机绑定更新，绑定号码为：" + EvdavanPlatform.getInstance().getCurrentAccount(context).getPhone());
                        if (mOneSDKListener!=null){
                            mOneSDKListener.onOneSDKListenerCallBack(0, EvdavanPlatform.getInstance().getCurrentAccount(context).getPhone());
                        }
                        break;
                    case 2:
                        LogUtil.d(TAG,"手机验证成功");
                        if (mOneSDKListener!=null){
                            mOneSDKListener.onOneSDKListenerCallBack(0, EvdavanPlatform.getInstance().getCurrentAccount(context).getPhone());
                        }
                        break;
                    case 3:
                        LogUtil.d(TAG,"手机验证失败");
                        if (mOneSDKListener!=null){
                            mOneSDKListener.onOneSDKListenerCallBack(-1, "手机验证失败");
                        }
                        break;
                }
            } else if ("evdavan.intent.action.PCLOIGN_SUCCESS".equals(intent.getAction())) {
                // 登录成功
                if (mOneSDKListener!=null) {
                    // Reports code 0 with "success"; nothing is sent when no listener has been
                    // stored.
                    mOneSDKListener.onOneSDKListenerCallBack(0,"success");
                }
            }
        }
    };

    /**
     * One listener for every login path and for platform-initiated logouts, so codes 5 and 6 can
     * arrive without a login having been started through onLoginImpl.
     */
    private EvdavanPlatform.OnLoginListener mOnLoginListener = new EvdavanPlatform.OnLoginListener() {
        @Override
        public void finishLoginProgress(int resultCode) {
            // 1 is a login success, 2 a failure with code 2, 3 a cancel, 4 only queries
            // getLoginStatus and ignores its return value, 5 is a logout, and 6 a logout followed
            // by a login success; other codes are only logged.
            switch (resultCode) {
                case 1:
                    // The channel-level success is reported before the OneSDK login, so the
                    // framework sees two stages: this call, then onOneSDKLoginSucceed or
                    // onOneSDKLoginFail.
                    mChannelLogin.onCommonChannelLoginSucceed();
                    onEvdavanLoginSucceed();

                    break;
                case 2:
                    mChannelLogin.onCommonChannelLoginFail(2, "PLATFORM_LOGIN_FAIL");
                    LogUtil.d(TAG," loginFailed PLATFORM_LOGIN_FAIL");
                    break;
                case 3:
                    LogUtil.d(TAG,"loginCancelled PLATFORM_LOGIN_CANCEL");
                    mChannelLogin.onCommonChannelLoginCancelled();
                    break;

                case 4:
                    LogUtil.d(TAG,"PLATFORM_HIDDEN");
                    EvdavanPlatform.getInstance().getLoginStatus(getActivity());
                    break;

                case 5:
                    //手动注销接口执行，回调此状态码处理
                    LogUtil.d(TAG,"PLATFORM_LOGOUT");
                    //如果调用者有外接的注销接口，在此处对外回调；
                    if (mChannelLogout != null) {
                        // mChannelLogout is not cleared after use, so later platform logouts under
                        // codes 5 or 6 also go to it until onLogoutImpl replaces it.
                        mChannelLogout.onChannelLogoutSucceed();
                    } else {
                        onesdkChannelLogoutSuccess();
                    }
                    break;

                case 6:
                    //如果调用者有外接的注销接口，在此处对外回调；
                    if (mChannelLogout != null) {
                        mChannelLogout.onChannelLogoutSucceed();
                    } else {
                        onesdkChannelLogoutSuccess();
                    }
                    //注销后按登录成功处理
                    mChannelLogin.onCommonChannelLoginSucceed();
                    onEvdavanLoginSucceed();
                    break;

                default:
                    LogUtil.d(TAG,"PLATFORM_LOGIN_ERROR_CODE: " + resultCode);
                    break;

            }
        }

        private void onEvdavanLoginSucceed() {
            // The user id becomes the channel uid as it is, so an id such as 12345 comes out as
            // "12345". The current account is dereferenced directly, so a logged-in account is
            // required here.
            long uid = EvdavanPlatform.getInstance().getCurrentAccount(getActivity()).getUserId();
            String token = EvdavanPlatform.getInstance().getCurrentAccount(getActivity()).getToken();
            LogUtil.d(TAG,"onEvdavanLoginSucceed uid:" + uid);
            CommonLoginParams commonLoginParams = new CommonLoginParams();
            commonLoginParams.setChannelUid(String.valueOf(uid));
            commonLoginParams.setChannelToken(token);
            // The OneSDK login result is the second stage: success calls onOneSDKLoginSucceed on
            // mChannelLogin, and failure calls onOneSDKLoginFail.
            loginOneSDK(getActivity(),commonLoginParams, new IOneSDKChannelLogin() {
                @Override
                public void onOneSDKChannelLoginSucceed(String s) {
                    LogUtil.d(TAG,"login evdavan succeed, msg:" + s);
                    // 获取账号信息
                    Account account = EvdavanPlatform.getInstance().getCurrentAccount(getActivity());
                    mChannelLogin.onOneSDKLoginSucceed();
                }

                @Override
                public void onOneSDKChannelLoginFailed(int i, String s) {
                    LogUtil.d(TAG,"login evdavan failed, msg:" + s);
                    // The framework's code i is dropped and the message kept, so a failure (401,
                    // msg) reaches the caller as (-1, msg).
                    mChannelLogin.onOneSDKLoginFail(-1, s);
                }
            });
        }
    };


    /**
     * runOnUiThread runs callFunctions at once when already on the UI thread and otherwise posts
     * it, so callers get no result from this method itself, only through the listeners.
     */
    @Override
    public void commonCallFunction(final String functionName, final OneSDKParam onesdkParam, final IOneSDKListener ...listeners) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callFunctions(functionName, onesdkParam, listeners);
            }
        });
    }

    /**
     * Holds the listener for results that arrive later by broadcast, from bind phone, scan code
     * and verify phone state; each of those calls replaces it, so only the latest caller is
     * notified.
     */
    private IOneSDKListener mOneSDKListener;
    /**
     * Dispatches on exact string equality; every name not matched below goes to
     * SupportFunctionRegistry with the same activity, param and listeners.
     */
    private void callFunctions(final String functionString, OneSDKParam param, IOneSDKListener ...listeners){
        LogUtil.v(TAG, "callFunctions: " + functionString + " OneSDKParam:" + param);
        // The listener is stored before the bind flow starts so the broadcast can reach it;
        // without a listener the flow is not started at all.
        if (functionString.equals("evdavan_startBindOrChangeBindPhone")){
            if (listeners!=null&&listeners.length>0) {
                mOneSDKListener = listeners[0];
                EvdavanPlatform.getInstance().startBindOrChangeBindPhone(getActivity());
            }
        } else if (functionString.equals("evdavan_startScanCode")){
            //老虎扫码
            EvdavanPlatform.getInstance().startScanCode(getActivity());
            // Unlike the bind-phone case, the scan flow starts whether or not a listener was
            // given, and the listener is stored only after the call.
            if (listeners!=null&&listeners.length>0) {
                mOneSDKListener = listeners[0];
            }
        } else if (functionString.equals("evdavan_getPhone")) {
            // Answers at once: code 0 with the account's phone, or code 1 with an empty string
            // when there is no current account.
            if (listeners!=null&&listeners.length>0) {
                Account account = EvdavanPlatform.getInstance().getCurrentAccount(getActivity());
                if (account!=null){
                    listeners[0].onOneSDKListenerCallBack(0, account.getPhone());
                    LogUtil.d(TAG,functionString + " retrun:" + account.getPhone());
                } else {
                    listeners[0].onOneSDKListenerCallBack(1, "");
                }
            }
        } else if (functionString.equals("evdavan_getChannelId")) {
            // This is EvdavanPlatform's own channel id, converted to a decimal string, and it is
            // separate from this class's CHANNEL_ID.
            if (listeners!=null&&listeners.length>0) {
                listeners[0].onOneSDKListenerCallBack(0, EvdavanPlatform.getInstance().getChannelId(getActivity())+"");
                LogUtil.d(TAG,functionString + " retrun:" + EvdavanPlatform.getInstance().getChannelId(getActivity()));
            }
        } else if (functionString.equals("evdavan_verifyPhoneState")) {
            // The verify result arrives through mReceiver, as code 0 with the phone on success or
            // -1 on failure.
            mOneSDKListener = listeners[0];
            EvdavanPlatform.getInstance().verifyPhoneState(getActivity());
        } else if (functionString.equals("evdavan_identification")){
            // The listener gets code 0 and an empty message once the platform reports that it has
            // finished; no result detail is passed on.
            EvdavanPlatform.getInstance().identification(getActivity(), new EvdavanPlatform.OnIdentificationListener() {
                @Override
                public void identificationFinished() {
                    if (listeners!=null&&listeners.length>0) {
                        listeners[0].onOneSDKListenerCallBack(0,"");
                    }
                }
            });
        } else if (functionString.equals("evdavan_getTradeTime")) {
            // With no account no callback is made at all. The same holds for evdavan_isAdult.
            if (listeners!=null&&listeners.length>0) {
                Account account = EvdavanPlatform.getInstance().getCurrentAccount(getActivity());
                if (account!=null){
                    listeners[0].onOneSDKListenerCallBack(0, String.valueOf(account.getTradeTime()));
                }
            }
        } else if (functionString.equals("evdavan_isAdult")) {
            if (listeners!=null&&listeners.length>0) {
                Account account = EvdavanPlatform.getInstance().getCurrentAccount(getActivity());
                if (account!=null){
                    listeners[0].onOneSDKListenerCallBack(0, String.valueOf(account.isAdult()));
                }
            }
        } else if (functionString.equals("evdavan_hideFloatView")){
            // Hide and show both pass the instance mark from onCreate; true hides the float view
            // and false shows it again.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    EvdavanPlatform.getInstance().setHideFloatView(getActivity(), mCurrentActivityInstanceMark, true);
                }
            });
        } else if (functionString.equals("evdavan_showFloatView")) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    EvdavanPlatform.getInstance().setHideFloatView(getActivity(), mCurrentActivityInstanceMark, false);
                }
            });
        } else if (functionString.equals("evdavan_setFloatViewSupportCutout")){
            // Each set and cancel pair, cutout support, simulator login and QR code pay mode,
            // calls the same setter with true or false and gives no callback.
            EvdavanPlatform.getInstance().setFloatViewSupportCutout(getActivity(),true);
        } else if(functionString.equals("evdavan_setFloatViewNotSupportCutout")){
            EvdavanPlatform.getInstance().setFloatViewSupportCutout(getActivity(),false);
        } else if(functionString.equals("evdavan_setSimulatorLogin")) {
            EvdavanPlatform.getInstance().setSimulatorLogin(getActivity(), true);
        } else if (functionString.equals("evdavan_cancelSimulatorLogin")) {
            EvdavanPlatform.getInstance().setSimulatorLogin(getActivity(), false);
        } else if (functionString.equals("evdavan_isSimulatorLogin")) {
            // Reports code 0 with "true" or "false" as text.
            if (listeners!=null&&listeners.length>0) {
                boolean simulatorLogin = EvdavanPlatform.getInstance().isSimulatorLogin(getActivity());
                listeners[0].onOneSDKListenerCallBack(0, String.valueOf(simulatorLogin));
            }
        } else if (functionString.equals("evdavan_getQRCodeAccountPlatform")) {
            // Reports the platform value as a decimal string, so 3, the value that switches
            // getEvdavanOrder and onPayInit, becomes "3".
            if (listeners!=null&&listeners.length>0) {
                int qrCodeAccountPlatform = EvdavanPlatform.getInstance().getQRCodeAccountPlatform(getActivity());
                LogUtil.d(TAG,functionString + " retrun:" + qrCodeAccountPlatform);
                listeners[0].onOneSDKListenerCallBack(0,String.valueOf(qrCodeAccountPlatform));
            }
        } else if (functionString.equals("evdavan_startAccountHome")) {
            // This and the next three names only open a platform screen and ignore any listeners.
            EvdavanPlatform.getInstance().startAccountHome(getActivity());
        } else if (functionString.equals("evdavan_startAccountForum")) {
            EvdavanPlatform.getInstance().startAccountForum(getActivity());
        } else if (functionString.equals("evdavan_startCustomerForum")) {
            EvdavanPlatform.getInstance().startCustomerForum(getActivity());
        } else if (functionString.equals("evdavan_startCustomer")) {
            EvdavanPlatform.getInstance().startCustomer(getActivity());
        } else if (functionString.equals("evdavan_setQRCodePayMode")) {
            EvdavanPlatform.getInstance().setQRCodePayMode(getActivity(), true);
        } else if (functionString.equals("evdavan_cancelQRCodePayMode")) {
            EvdavanPlatform.getInstance().setQRCodePayMode(getActivity(), false);
        } else {
            SupportFunctionRegistry.invokeFunction(getActivity(), functionString, param, listeners);
        }
    }

    /**
     * Each of the 22 names handled in callFunctions is answered true through the empty branches
     * below; any other name is answered by SupportFunctionRegistry, as in the callFunctions
     * fallback, so a name added to one chain must also be added to the other.
     */
    @Override
    public boolean commonIsSupportFunction(String functionName) {
        boolean isSupport = true;
        if (functionName.equals("evdavan_startBindOrChangeBindPhone")){
        } else if (functionName.equals("evdavan_startScanCode")){
        } else if (functionName.equals("evdavan_getPhone")){
        } else if (functionName.equals("evdavan_getChannelId")){
        } else if (functionName.equals("evdavan_verifyPhoneState")){
        } else if (functionName.equals("evdavan_identification")){
        } else if (functionName.equals("evdavan_getTradeTime")){
        } else if (functionName.equals("evdavan_isAdult")){
        } else if (functionName.equals("evdavan_hideFloatView")){
        } else if (functionName.equals("evdavan_showFloatView")) {
        } else if (functionName.equals("evdavan_setFloatViewSupportCutout")){
        } else if (functionName.equals("evdavan_setFloatViewNotSupportCutout")){
        } else if(functionName.equals("evdavan_setSimulatorLogin")) {
        } else if (functionName.equals("evdavan_cancelSimulatorLogin")) {
        } else if (functionName.equals("evdavan_isSimulatorLogin")) {
        } else if (functionName.equals("evdavan_getQRCodeAccountPlatform")){
        } else if (functionName.equals("evdavan_startAccountHome")) {
        } else if (functionName.equals("evdavan_startAccountForum")) {
        } else if (functionName.equals("evdavan_startCustomerForum")) {
        } else if (functionName.equals("evdavan_startCustomer")) {
        } else if (functionName.equals("evdavan_setQRCodePayMode")) {
        } else if (functionName.equals("evdavan_cancelQRCodePayMode")) {
        } else {
           isSupport = SupportFunctionRegistry.isSupportFunction(functionName);
        }
        return isSupport;
    }

    /**
     * The callback, which may be null, is stored before the logout request, because the platform's
     * result is handled in mOnLoginListener under codes 5 and 6 and not returned here.
     */
    @Override
    public void onLogoutImpl(IChannelLogout iChannelLogout) {
        this.mChannelLogout = iChannelLogout;
        if (iChannelLogout == null){
            LogUtil.d(TAG, "iChannelLogout is null ");
        }else{
            LogUtil.d(TAG, "iChannelLogout is not  null ");
        }
        EvdavanPlatform.getInstance().logoutAccount(getActivity());
    }

    @Override
    public int getMainChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public BaseOrderParams onPayInit(OneSDKOrderParams oneSDKOrderParams) {
        // The object is constructed here as CommonOrderParams, which is what makes the casts below
        // hold.
        BaseOrderParams commonOrderParams = new CommonOrderParams(oneSDKOrderParams.getOrderNum(),
                oneSDKOrderParams.getPrice(),
                oneSDKOrderParams.getServerId(), oneSDKOrderParams.getProductId(),
                oneSDKOrderParams.getProductName(), oneSDKOrderParams.getExt());
        int qrCodeAccountPlatform = EvdavanPlatform.getInstance().getQRCodeAccountPlatform(getActivity());
        // This uses the same platform check as getEvdavanOrder. For 3 the order carries the
        // simulator flag, role id, account token and the platform id as the string "3".
        if (qrCodeAccountPlatform == 3) {
            ((CommonOrderParams) commonOrderParams).setSimulatorLogin(true);
            ((CommonOrderParams) commonOrderParams).setRoleId(oneSDKOrderParams.getRoleId());
            // The token comes from the current account, so a logged-in account is required when
            // the platform value is 3.
            String token = EvdavanPlatform.getInstance().getCurrentAccount(getActivity()).getToken();
            ((CommonOrderParams) commonOrderParams).setChannelToken(token);
            ((CommonOrderParams) commonOrderParams).setRealPlatformId(String.valueOf(qrCodeAccountPlatform));
        }
        return commonOrderParams;
    }



    /**
     * fromClassName and parameterType are ignored; this does the same UI-thread dispatch as the
     * two-argument commonCallFunction.
     */
    @Override
    @Deprecated
    public void commonCallFunction(String fromClassName, final String function, Class[] parameterType, final OneSDKParam onesdkParam, final IOneSDKListener ...listeners) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callFunctions(function, onesdkParam, listeners);
            }
        });
    }

    /**
     * Ignores fromClassName and gives the same answer as commonIsSupportFunction(functionName).
     */
    @Deprecated
    @Override
    public boolean commonIsSupportFunction(String fromClassName, String functionName) {
        return commonIsSupportFunction(functionName);
    }
}

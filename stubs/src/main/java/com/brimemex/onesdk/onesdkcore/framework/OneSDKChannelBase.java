/*
 * Stand-in for the OneSDK framework's channel base class (com.brimemex.onesdk, not served by any
 * registry): what a channel implements, and what the framework gives it.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brimemex.onesdk.onesdkcommon.onesdkparams.CommonLoginParams;
import com.brimemex.onesdk.onesdkcore.config.ConfigReader;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKIdentification;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;
import com.brimemex.onesdk.onesdkcore.param.Param;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

import java.util.HashMap;

public abstract class OneSDKChannelBase {
    private static final String TAG = "OneSDK";

    private OneSDKAPI mOneSDKAPI;
    private Activity mActivity;
    private final OneSDKDevFacade mDevFacade = new OneSDKDevFacade();
    private HashMap<String, Param> mInitConfig;
    private HashMap<String, Param> mLoginConfig;
    String mOneSDKOrderId;

    /** Run by the framework right after it creates the channel, before any hook. */
    final void attach(OneSDKAPI oneSDKAPI, Activity activity) {
        mOneSDKAPI = oneSDKAPI;
        mActivity = activity;
        LogUtil.d(TAG, "channel environment " + initOneSDKDevEnv());
        ConfigReader configReader = getConfigReader();
        mInitConfig = configReader.readInitConfig();
        mLoginConfig = configReader.readLoginConfig();
    }

    public Activity getActivity() {
        return mActivity;
    }

    public HashMap<String, Param> getInitConfig() {
        return mInitConfig;
    }

    public HashMap<String, Param> getLoginConfig() {
        return mLoginConfig;
    }

    public OneSDKDevFacade initOneSDKDevFacade() {
        return mDevFacade;
    }

    /** The id of the order being paid. */
    public String getOneSDKOrderId() {
        return mOneSDKOrderId;
    }

    public int getChannelId() {
        return getMainChannelId();
    }

    /** Turns the channel's account into a OneSDK login: the user id is "<channel id>_<channel uid>". */
    protected void loginOneSDK(Activity activity, CommonLoginParams params, IOneSDKChannelLogin callback) {
        String userId = getChannelId() + "_" + params.getChannelUid();
        LogUtil.d(TAG, "OneSDK login " + userId + " (login scheme " + getLoginSchemeVersion() + ")");
        mDevFacade.setAccount(new OneSDKDevFacade.Account(userId, params.getChannelToken()));
        callback.onOneSDKChannelLoginSucceed(userId);
    }

    /** A logout that the channel started itself. */
    protected void onesdkChannelLogoutSuccess() {
        mOneSDKAPI.channelLoggedOut();
    }

    public abstract OneSDKDevConfig initOneSDKDevEnv();

    public abstract String getChannelName();

    public abstract ConfigReader getConfigReader();

    public abstract int getMainChannelId();

    protected abstract String getLoginSchemeVersion();

    public abstract void onInitImpl(IChannelInit iChannelInit);

    public abstract void onLoginImpl(IChannelLogin iChannelLogin);

    public abstract void onLogoutImpl(IChannelLogout iChannelLogout);

    public abstract BaseOrderParams onPayInit(OneSDKOrderParams orderParams);

    public abstract void onPayImpl(OneSDKOrderParams orderParams, String orderId, IChannelPay iChannelPay);

    protected abstract void submitCreateRoleUserinfo(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback);

    protected abstract void submitEnterServerUserinfo(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback);

    protected abstract void submitLevelUpUserinfo(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback);

    protected abstract OneSDKIdentification getChannelIdentification();

    public abstract void commonCallFunction(String functionName, OneSDKParam param, IOneSDKListener... listeners);

    public abstract boolean commonIsSupportFunction(String functionName);

    @Deprecated
    public abstract void commonCallFunction(String fromClassName, String functionName, Class[] parameterType, OneSDKParam param, IOneSDKListener... listeners);

    @Deprecated
    public abstract boolean commonIsSupportFunction(String fromClassName, String functionName);

    // Lifecycle: a channel that overrides one calls super last, which completes the call.

    public void onCreate(Bundle savedInstanceState, IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onNewIntent(Intent intent, IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onStart(IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onRestart(IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onResume(IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onPause(IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onStop(IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onDestroy(IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onRelease(IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onConfigurationChanged(Configuration newConfig, IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onAttachedToWindow(IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onDetachedFromWindow(IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onSaveInstanceState(Bundle outState, IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState, IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, IOneSDKAPICallback.ICompleteCallback callback) {
        callback.onComplete();
    }

    /** With no exit view of its own, a channel lets the game show its exit prompt. */
    public boolean onKeyDown(int keyCode, KeyEvent event, IOneSDKAPICallback.IExitCallback exitCallback) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitCallback.onGameHasExitView();
        }
        return false;
    }
}

/*
 * Stand-in for the OneSDK framework's API object (com.brimemex.onesdk, not served by any
 * registry): what OneSDKManagerAPI.getOneSDKAPI() returns. It loads the channel that the app's
 * channel config names and runs the game's calls through the channel's hooks.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.brimemex.onesdk.onesdkcommon.onesdkparams.CommonOrderParams;
import com.brimemex.onesdk.onesdkcore.config.ConfigReader;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPIAdvanced;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKIdentification;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

import java.util.UUID;

public class OneSDKAPI implements IOneSDKAPIAdvanced {
    private static final String TAG = "OneSDK";
    /** The asset that names the channel class (key "channel") and holds the channel's config. */
    private static final String CHANNEL_CONFIG = "onesdk_channel_config.json";

    private final Activity mActivity;
    private OneSDKChannelBase mChannel;
    private String mChannelError;
    private boolean mDebug;
    private IOneSDKAPICallback.ILoginCallback mLoginCallback;
    private IOneSDKAPICallback.ILogoutCallback mLogoutCallback;

    public OneSDKAPI(Activity activity) {
        mActivity = activity;
        String channelClass = null;
        try {
            channelClass = ConfigReader.readAsset(activity, CHANNEL_CONFIG).getString("channel");
            OneSDKChannelBase channel = (OneSDKChannelBase) Class.forName(channelClass).getDeclaredConstructor().newInstance();
            channel.attach(this, activity);
            mChannel = channel;
            LogUtil.d(TAG, "channel " + channel.getChannelName() + " loaded");
        } catch (Exception | LinkageError e) {
            mChannelError = "channel " + channelClass + " not loaded: " + e;
            Log.w(TAG, mChannelError);
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void onesdkSetDebug(boolean debug) {
        mDebug = debug;
    }

    public boolean onesdkIsDebug() {
        return mDebug;
    }

    public void onesdkInit(int appId, String appKey, final IOneSDKAPICallback.IInitCallback initCallback,
                           IOneSDKAPICallback.ILoginCallback loginCallback, IOneSDKAPICallback.ILogoutCallback logoutCallback) {
        LogUtil.d(TAG, "init appId " + appId);
        mLoginCallback = loginCallback;
        mLogoutCallback = logoutCallback;
        if (mChannel == null) {
            initCallback.onInitFailed(mChannelError);
            return;
        }
        mChannel.onInitImpl(new IChannelInit() {
            @Override
            public void onChannelInitSucceed() {
                initCallback.onInitSucceed();
            }

            @Override
            public void onChannelInitFail(String message) {
                initCallback.onInitFailed(message);
            }
        });
    }

    public int onesdkGetChannelId() {
        return mChannel == null ? 0 : mChannel.getChannelId();
    }

    public boolean onesdkIsHasLogin() {
        return mChannel != null && mChannel.initOneSDKDevFacade().getAccount() != null;
    }

    /** The OneSDK user id, or null with no login. */
    public String onesdkGetUserId() {
        return onesdkIsHasLogin() ? mChannel.initOneSDKDevFacade().getAccount().getUserId() : null;
    }

    /** Only the OneSDK login made from the channel's account reports success to the game. */
    public void onesdkLogin() {
        mChannel.onLoginImpl(new IChannelLogin() {
            @Override
            public void onCommonChannelLoginSucceed() {
                LogUtil.d(TAG, "channel account logged in");
            }

            @Override
            public void onCommonChannelLoginFail(int code, String message) {
                mLoginCallback.onLoginFailed(message);
            }

            @Override
            public void onCommonChannelLoginCancelled() {
                mLoginCallback.onLoginCancelled();
            }

            @Override
            public void onOneSDKLoginSucceed() {
                OneSDKDevFacade.Account account = mChannel.initOneSDKDevFacade().getAccount();
                mLoginCallback.onLoginSucceed(account.getUserId(), account.getToken());
            }

            @Override
            public void onOneSDKLoginFail(int code, String message) {
                mLoginCallback.onLoginFailed(message);
            }
        });
    }

    public void onesdkLogout() {
        mChannel.onLogoutImpl(new IChannelLogout() {
            @Override
            public void onChannelLogoutSucceed() {
                channelLoggedOut();
            }
        });
    }

    void channelLoggedOut() {
        mChannel.initOneSDKDevFacade().setAccount(null);
        if (mLogoutCallback != null) {
            mLogoutCallback.onLogoutSucceed();
        }
    }

    /**
     * Pays through the channel; the listener hears 0 and the order id, or the channel's code and message, or -1
     * at once with no OneSDK login. The order of an account that another platform made (the channel's simulator
     * login) reaches the channel as JSON with the purchase token that OneSDK issues for it.
     */
    public void onesdkPay(OneSDKOrderParams orderParams, final IOneSDKListener listener) {
        if (!onesdkIsHasLogin()) {
            listener.onOneSDKListenerCallBack(-1, "not logged in");
            return;
        }
        final String orderId = UUID.randomUUID().toString().replace("-", "");
        BaseOrderParams channelOrder = mChannel.onPayInit(orderParams);
        LogUtil.d(TAG, "order " + orderId + ": " + channelOrder);
        mChannel.mOneSDKOrderId = orderId;
        boolean simulator = channelOrder instanceof CommonOrderParams && ((CommonOrderParams) channelOrder).isSimulatorLogin();
        mChannel.onPayImpl(orderParams, !simulator ? orderId : "{\"orderId\":\"" + orderId + "\",\"evdavanPurchaseToken\":\""
                + UUID.randomUUID().toString().replace("-", "") + "\"}", new IChannelPay() {
            @Override
            public void onCommonChannelPaySucceed() {
                listener.onOneSDKListenerCallBack(0, orderId);
            }

            @Override
            public void onCommonChannelPayFail(int code, String message) {
                listener.onOneSDKListenerCallBack(code, message);
            }

            @Override
            public void onCommonChannelPayUnknow(String message) {
                listener.onOneSDKListenerCallBack(-1, message);
            }
        });
    }

    public void onesdkSubmitCreateRole(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback) {
        mChannel.submitCreateRoleUserinfo(userInfo, callback);
    }

    public void onesdkSubmitEnterServer(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback) {
        mChannel.submitEnterServerUserinfo(userInfo, callback);
    }

    public void onesdkSubmitLevelUp(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback) {
        mChannel.submitLevelUpUserinfo(userInfo, callback);
    }

    public OneSDKIdentification onesdkGetIdentification() {
        return mChannel.getChannelIdentification();
    }

    @Override
    public boolean onesdkCommonIsSupportFunction(String functionName) {
        return mChannel != null && mChannel.commonIsSupportFunction(functionName);
    }

    @Override
    public void onesdkCommonCallFunction(String functionName, OneSDKParam param, IOneSDKListener... listeners) {
        if (mChannel != null) {
            mChannel.commonCallFunction(functionName, param, listeners);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event, IOneSDKAPICallback.IExitCallback exitCallback) {
        if (mChannel != null) {
            return mChannel.onKeyDown(keyCode, event, exitCallback);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitCallback.onGameHasExitView();
        }
        return false;
    }

    // Lifecycle: each call reaches the channel, which completes it; with no channel it completes at once.

    private boolean noChannel(IOneSDKAPICallback.ICompleteCallback callback) {
        if (mChannel == null) {
            callback.onComplete();
        }
        return mChannel == null;
    }

    public void onCreate(Bundle savedInstanceState, IOneSDKAPICallback.ICompleteCallback callback) {
        if (!noChannel(callback)) mChannel.onCreate(savedInstanceState, callback);
    }

    public void onNewIntent(Intent intent, IOneSDKAPICallback.ICompleteCallback callback) {
        if (!noChannel(callback)) mChannel.onNewIntent(intent, callback);
    }

    public void onStart(IOneSDKAPICallback.ICompleteCallback callback) {
        if (!noChannel(callback)) mChannel.onStart(callback);
    }

    public void onRestart(IOneSDKAPICallback.ICompleteCallback callback) {
        if (!noChannel(callback)) mChannel.onRestart(callback);
    }

    public void onResume(IOneSDKAPICallback.ICompleteCallback callback) {
        if (!noChannel(callback)) mChannel.onResume(callback);
    }

    public void onPause(IOneSDKAPICallback.ICompleteCallback callback) {
        if (!noChannel(callback)) mChannel.onPause(callback);
    }

    public void onStop(IOneSDKAPICallback.ICompleteCallback callback) {
        if (!noChannel(callback)) mChannel.onStop(callback);
    }

    public void onDestroy(IOneSDKAPICallback.ICompleteCallback callback) {
        if (!noChannel(callback)) mChannel.onDestroy(callback);
    }

    public void onRelease(IOneSDKAPICallback.ICompleteCallback callback) {
        if (!noChannel(callback)) mChannel.onRelease(callback);
    }

    public void onConfigurationChanged(Configuration newConfig, IOneSDKAPICallback.ICompleteCallback callback) {
        if (!noChannel(callback)) mChannel.onConfigurationChanged(newConfig, callback);
    }

    public void onAttachedToWindow(IOneSDKAPICallback.ICompleteCallback callback) {
        if (!noChannel(callback)) mChannel.onAttachedToWindow(callback);
    }

    public void onDetachedFromWindow(IOneSDKAPICallback.ICompleteCallback callback) {
        if (!noChannel(callback)) mChannel.onDetachedFromWindow(callback);
    }

    public void onSaveInstanceState(Bundle outState, IOneSDKAPICallback.ICompleteCallback callback) {
        if (!noChannel(callback)) mChannel.onSaveInstanceState(outState, callback);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState, IOneSDKAPICallback.ICompleteCallback callback) {
        if (!noChannel(callback)) mChannel.onRestoreInstanceState(savedInstanceState, callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, IOneSDKAPICallback.ICompleteCallback callback) {
        if (!noChannel(callback)) mChannel.onActivityResult(requestCode, resultCode, data, callback);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, IOneSDKAPICallback.ICompleteCallback callback) {
        if (!noChannel(callback)) mChannel.onRequestPermissionsResult(requestCode, permissions, grantResults, callback);
    }
}

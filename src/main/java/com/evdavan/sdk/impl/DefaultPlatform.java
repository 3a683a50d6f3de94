/*
 * Initializes the SDK from the launching activity: core platform, float view controller, platform
 * info, payment module, deep-link channel and statistics, in that order, then marks the platform
 * initialized. The init listener is told only once statistics reports ready, posted through the
 * handler, while the start events and the initialized flag are set right after statistics init is
 * requested. Payment callbacks tie pay start, success and failure to the float direction view, the
 * login screen and the account home. openUserTerms either reports agreement at once from stored
 * config or routes the terms screen's show and hide through a platform callback.
 */
package com.evdavan.sdk.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.evdavan.pay.PayManager;
import com.evdavan.pay.SdkConfig;
import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.FloatViewController;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.floatwindow.FloatDirectionManager;
import com.evdavan.sdk.manager.ConfigManager;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.TermsFragment;
import com.evdavan.sdk.util.ToastUtil;

public class DefaultPlatform implements PlatformApi {
    /**
     * A Handler built with no Looper is bound to the Looper of the thread that constructs this
     * object, so init results are posted to that thread.
     */
    private Handler mainHandler = new Handler();

    @Override
    public void initAppInfo(final Activity context,
                            int appId, String appKey, final EvdavanPlatform.OnInitListener initListener) {
        // Fails before any singleton is touched, so a null activity leaves nothing half
        // initialized.
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        CorePlatform.getInstance().init(context);

        // A channel id of zero or below only shows a toast; init still continues and passes that
        // same value to platform info, payment and statistics.
        int channelId = CorePlatform.getInstance().getNetworkType(context);
        if (channelId <= 0) {
            ToastUtil.show(context, LoginHelper.getString2(context, "init_toast"));
        }

        FloatViewController.getInstance().init((Context) context);

        CorePlatform.getInstance().setPlatformInfo(context, appId, appKey, channelId);

        setupPayment(context, appId, appKey, channelId);

        // Runs before statistics init, so a uid from a deep link is already cached when the start
        // events are tracked.
        handleViewIntent(context);
        StatisticsManager.getInstance().init(context, appId, channelId, new StatisticsManager.InitCallback() {
            @Override
            public void onInit() {
                // Posting moves initFinished onto the handler's thread whatever thread the
                // statistics callback arrives on.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initListener.initFinished(0);
                    }
                });
            }
        });
        // Both start events are sent right away and do not wait for onInit.
        StatisticsManager.getInstance().trackEvent(context,
               1,
                "startSDK",
                LoginHelper.uidParams(context));
        StatisticsManager.getInstance().trackEvent(context,
                1,
                "startGame",
                LoginHelper.uidParams(context));
        // Set last, so the flag becomes true only if none of the earlier steps threw.
        CorePlatform.getInstance().setInitialized(true);
    }

    public void handleViewIntent(Activity context){
        Intent thisIntent = context.getIntent();
        String thisIntentAction = thisIntent.getAction();
        // A VIEW intent whose data URI has the query uid=123 caches "123"; any other action, no
        // data or an empty uid leaves the cached channel unchanged.
        if (Intent.ACTION_VIEW.equals(thisIntentAction)) {
            Uri bUri = thisIntent.getData();
            if(bUri != null){
                String uid = bUri.getQueryParameter("uid");
                if(!TextUtils.isEmpty(uid)){
                    CorePlatform.getInstance().setCachedChannel(uid);
                }
            }
        }
    }

    /**
     * 设置支付模块
     *
     * @param context
     * @param appId
     * @param appKey
     * @param channelId
     */
    private void setupPayment(final Context context,
                                          int appId, String appKey, int channelId) {
        // 设置支付基础参数
        SdkConfig mPayParams = new SdkConfig();
        mPayParams.setAppId(appId);
        mPayParams.setAppKey(appKey);
        mPayParams.setChannelId(channelId);
        ((PayManager) CorePlatform.getInstance().getPayApi(context)).setAutoClose(true);

        // The same pay API instance is fetched four times. The casts throw
        // ClassCastException unless it is a PayManager.
        CorePlatform.getInstance().getPayApi(context).setConfig(mPayParams);
        // The token is read once, during init; a token stored later is not pushed to the pay API
        // by this method.
        String token = ConfigManager.getInstance().getToken(context);
        CorePlatform.getInstance().getPayApi(context).setToken(token);
        ((PayManager)CorePlatform.getInstance().getPayApi(context)).setCallback(new PayManager.PayCallback() {
            @Override
            public void onStart() {
                // Hides the float direction view while payment is in progress.
                FloatDirectionManager.getInstance().setShowing(context, false);
            }

            @Override
            public void onSuccess() {
                CorePlatform.getInstance().onLoginHidden(context);
            }

            @Override
            public void onFailure() {
                EvdavanPlatform.getInstance().startAccountHome(context);
            }
        });
    }

    @Override
    public int getChannelId(Context context) {
        // Recomputed on each call rather than read back from the value stored during init.
        return CorePlatform.getInstance().getNetworkType(context);
    }

    /**
     * 打开用户协议
     *
     * @param context
     * @param onUserTermsActionListener 回调接口
     */
    @Override
    public void openUserTerms(Context context,
                            final EvdavanPlatform.OnUserTermsActionListener onUserTermsActionListener) {
        // When terms were already agreed, agree() runs at once and no terms screen opens.
        if (ConfigManager.getInstance().isUserTermsAgreed(context)) {
            onUserTermsActionListener.agree();
        } else {
            //以回调的形式打开用户协议
            CorePlatform.getInstance().setPlatformCallback(new CorePlatform.PlatformCallback() {
                @Override
                public void onShow() {
                    if (onUserTermsActionListener != null) {
                        onUserTermsActionListener.agree();
                    }
                }

                @Override
                public void onHide() {
                    if (onUserTermsActionListener != null) {
                        onUserTermsActionListener.disagree();
                    }
                }
            });
            ActivityLogin.startWithDefaultTerms(context, TermsFragment.class);
        }
    }


}

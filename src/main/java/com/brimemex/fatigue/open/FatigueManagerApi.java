/*
 * Enum singleton that forwards each SDK call to one FatiguePlatform. Every method except
 * getFatigueManageBaseInfo posts its work to a main-thread Handler and returns at once. The
 * platform is therefore always driven from the main thread, and posted calls reach it in the order
 * they were made.
 */
package com.brimemex.fatigue.open;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brimemex.fatigue.cdkey.open.IOpenCdkeyCetifyCallback;
import com.brimemex.fatigue.certify.open.IGetCertifyInfoCallback;
import com.brimemex.fatigue.certify.open.ISetCertifyIntentCallback;
import com.brimemex.fatigue.core.FatiguePlatform;
import com.brimemex.fatigue.util.LogUtil;

public enum FatigueManagerApi {

    /**
     * 获取健康系统管理者
     */
    INSTANCE;

    /**
     * Created once with the enum and shared by all calls, so whatever the platform keeps between
     * calls carries over from one to the next.
     */
    private FatiguePlatform mFatiguePlatform;
    private Handler mHandler;


    /**
     * 构造私有化
     */
    FatigueManagerApi() {
        mFatiguePlatform = new FatiguePlatform();
        // Bound to the main looper rather than the current thread's looper, so the enum can first
        // be touched from any thread, including one that has no looper.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * SDK初始化
     *
     * @param context    上下文
     * @param appVersion 应用版本
     * @param appId      应用id
     * @param appKey     应用key
     * @param channelId  渠道id
     * @param callback
     */
    public void init(final Context context, final String appVersion, final int appId, final String appKey, final int channelId, final IFatigueCheckCallback callback) {
        // This overload always passes true for isHasToast; use the other overload to turn it off.
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFatiguePlatform.init(context, appVersion, appId, appKey, channelId, true, callback);
            }
        });
    }

    public void init(final Context context, final String appVersion, final int appId, final String appKey, final int channelId, final boolean isHasToast, final IFatigueCheckCallback callback) {
        // isHasToast is handed straight to the platform, and what it controls is decided there.
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFatiguePlatform.init(context, appVersion, appId, appKey, channelId, isHasToast, callback);
            }
        });
    }

    /**
     * 角色登录前防沉迷信息
     *
     * @param context           上下文
     * @param userId            用户ID
     * @param iPreLoginCallback 角色登录前回调
     */
    public void beforeRoleLogin(final Context context, final String userId, final IPreLoginCallback iPreLoginCallback) {
        // Because the work is posted, the callback cannot be invoked before beforeRoleLogin
        // returns.
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFatiguePlatform.beforeRoleLogin(context, userId, iPreLoginCallback);
            }
        });
    }

    /**
     * 获取健康系统管理器中最新的基础信息
     */
    public FatigueManageBaseInfo getFatigueManageBaseInfo() {
        // Not posted: it reads synchronously on the calling thread, so it does not wait for tasks
        // already queued, such as a pending init or clearFatigueManageBaseInfo.
        return this.mFatiguePlatform.getFatigueManageBaseInfo();
    }

    /**
     * 角色登录后防沉迷信息
     *
     * @param context            上下文
     * @param userId             用户ID
     * @param serverId           游戏服务器id
     * @param roleId             角色id
     * @param iRoleLoginCallback 角色防沉迷相关的回调
     */
    public void afterRoleLogin(final Context context, final String userId, final int serverId, final String roleId, final IRoleCheckCallback iRoleLoginCallback) {
        // serverId and roleId are captured as final values at call time, so later changes by the
        // caller do not affect the queued call.
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFatiguePlatform.afterRoleLogin(context, userId, serverId, roleId, iRoleLoginCallback);
            }
        });
    }

    /**
     * 角色登出
     */
    public void afterRoleLogout() {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFatiguePlatform.afterRoleLogout();
            }
        });
    }

    /**
     * 渠道方清空防沉迷信息
     */
    public void clearFatigueManageBaseInfo() {
        // The first log marks when the request was queued and the one inside run marks when it
        // executed, which shows the delay between the two.
        LogUtil.d("FatiguePlatform", "FatigueManagerApi clearFatigueManageBaseInfo");
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("FatiguePlatform", "FatigueManagerApi clearFatigueManageBaseInfo handler");
                mFatiguePlatform.clearFatigueManageBaseInfo();
            }
        });
    }

    /**
     * 获取当前用户实名认证列表的接口
     * @param userId 用户ID
     * @param channelId 渠道号
     * @param getCertifyInfoCallback 获取用户实名认证信息回调
     */
    public void getCertifyInfo(final Context context, final String userId, final int channelId, final IGetCertifyInfoCallback getCertifyInfoCallback) {
        LogUtil.d("FatiguePlatform", "FatigueManagerApi getCertifyInfo userId=" + userId + " channelId=" + channelId);
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("FatiguePlatform", "FatigueManagerApi getCertifyInfo");
                // Callback delivery is left to the platform; this wrapper only moves the call onto
                // the main thread.
                mFatiguePlatform.getCertifyInfo(context, userId, channelId, getCertifyInfoCallback);
            }
        });
    }

    /**
     * 实名认证设置接口
     * @param userId 用户ID
     * @param channelId 渠道号
     * @param oneToken 实名认证后提供的one token
     * @param setCertifyIntentCallback 实名认证后设置回调
     */
    public void setCertifyIntent(final Context context, final String userId, final int channelId, final String oneToken, final ISetCertifyIntentCallback setCertifyIntentCallback) {
        LogUtil.d("FatiguePlatform", "FatigueManagerApi setCertifyIntent userId=" + userId+ " channelId=" + channelId);
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("FatiguePlatform", "FatigueManagerApi setCertifyIntent handler");
                // oneToken is passed unchanged to the platform together with the user and channel.
                mFatiguePlatform.setCertifyIntent(context, userId, channelId, oneToken, setCertifyIntentCallback);
            }
        });
    }


    /**
     * cdkey实名认证接口
     * @param userId 用户ID
     * @param token 渠道方对应token
     * @param serverId 游戏服务器id
     * @param openCdkeyCertifyCallback cdkey实名回调
     */
    public void openCdkeyCertify(final Context context, final String userId, final String token, final int serverId, final IOpenCdkeyCetifyCallback openCdkeyCertifyCallback){
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                // token here is the channel's token, unlike oneToken in setCertifyIntent; both are
                // only forwarded.
                mFatiguePlatform.openCdkeyCertify(context, userId, token, serverId, openCdkeyCertifyCallback);
            }
        });
    }

    /**
     * 渠道方对齐cp的状态
     *
     * @param status       0/健康，1/不健康
     * @param bannedType    0/正常，1/限时(多少分钟后角色下线或后续不要登录)，2/禁止登录(其实就是登录之后立马下线)
     * @param bannedReason 原因描述
     * @param breakNotice  被动冲弹窗的文案
     */
    @Deprecated
    void channelFatigue(final int status, final int bannedType, final String bannedReason, final String breakNotice) {
        // Package-private and deprecated, so it can only be called from inside
        // com.brimemex.fatigue.open.
        LogUtil.d("FatiguePlatform", "FatigueManagerApi channelFatigue status=" + status + " bannedType=" + bannedType + " breakNotice=" + bannedReason + " breakNotice=" + breakNotice);
        // Values follow the codes in the doc above. Nothing is checked here, so out-of-range
        // numbers reach the platform as given.
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("FatiguePlatform", "FatigueManagerApi channelFatigue run");
                mFatiguePlatform.channelFatigue(status, bannedType, bannedReason, breakNotice);
            }
        });
    }

    /**
     * 应用启动
     */
    public void onStart() {
        // Posted like the other calls, so an onStart followed quickly by onStop reaches the
        // platform in that same order.
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFatiguePlatform.onStart();
            }
        });
    }

    /**
     * 应用退出
     */
    public void onStop() {
        // Neither stops the Handler nor drops queued tasks, so calls posted before it still run
        // first.
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFatiguePlatform.onStop();
            }
        });
    }
}

/*
 * Tracks one player's anti-addiction (fatigue) state and real-name certification for a game. init
 * must run first: it stores the app credentials and a blank info object, and until it runs the
 * login methods return early. beforeRoleLogin fetches, or reuses from cache, the server's
 * FatigueManageBaseInfo for a user. afterRoleLogin runs a role check and may start a repeating
 * heartbeat on a Handler, which onStart and onStop pause and resume. Every server response
 * replaces the shared mFatigueManageBaseInfo, and the certify methods read it to decide between
 * the official certify dialog and a channel query.
 */
package com.brimemex.fatigue.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.brimemex.fatigue.callback.ITaskCallback;
import com.brimemex.fatigue.cdkey.CdkeyApi;
import com.brimemex.fatigue.cdkey.open.IOpenCdkeyCetifyCallback;
import com.brimemex.fatigue.certify.CertifyUtil;
import com.brimemex.fatigue.certify.callback.ICertifyCallback;
import com.brimemex.fatigue.certify.open.IGetCertifyInfoCallback;
import com.brimemex.fatigue.certify.open.ISetCertifyIntentCallback;
import com.brimemex.fatigue.certify.util.OneChannelUtil;
import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.brimemex.fatigue.open.FatigueManageBaseInfoApi;
import com.brimemex.fatigue.open.IFatigueCheckCallback;
import com.brimemex.fatigue.open.IPreLoginCallback;
import com.brimemex.fatigue.open.IPreLoginServerCallback;
import com.brimemex.fatigue.open.IRoleCheckCallback;
import com.brimemex.fatigue.task.HeartTask;
import com.brimemex.fatigue.task.PreLoginTask;
import com.brimemex.fatigue.task.RoleLoginTask;
import com.brimemex.fatigue.util.JsonUtil;
import com.brimemex.fatigue.util.LogUtil;
import com.brimemex.userterm.UserTermApi;

public class FatiguePlatform {

    private static final String TAG = FatiguePlatform.class.getSimpleName();

    public static final String SDK_VERSION = "1.8.2";

    /**
     * The status value in channelFatigue that selects the reject path; any other status passes.
     */
    private static final int CODE_NO_PLAY = 1;

    /**
     * Passed with SDK_VERSION to every task and to the certify dialog.
     */
    private static final int VERSION = 2;

    /**
     * Set by afterRoleLogin and used as the Activity for the heartbeat task and for event uploads;
     * it stays null until the first role login, which is why afterRoleLogout checks it.
     */
    private Context mContext;

    /**
     * Set only by init; getFatigueManageBaseInfo, beforeRoleLogin and afterRoleLogin test it
     * before doing any work.
     */
    private boolean mIsHasInit = false;

    /**
     * True from afterRoleLogin until afterRoleLogout; role-check callbacks test it so that a
     * result arriving after logout is dropped.
     */
    private boolean mIsHasLogin = false;

    /**
     * Set only when a role check answers continueGame, so onStart and onStop touch the heartbeat
     * only for a role that was allowed in.
     */
    private boolean mIsInGame = false;

    /**
     * True while the heartbeat loop runs; heartbeat callbacks forward results only while it is
     * set, so a response that lands after stopHeart is not reported.
     */
    private boolean mIsTimerOpen = false;

    private boolean mIsHasToast = true;

    /**
     * A value of -1 or "" in these fields means not set; init only logs when the app id, key or
     * channel is missing.
     */
    private int mAppId = -1;

    private String mAppKey = "";

    private String mAppVersion = "";

    private int mChannelId = -1;

    private String mUserId = "";

    private int mServerId = -1;

    private String mRoleId = "";

    /**
     * Receives heartbeat results and channelFatigue results; it is never called if init was given
     * null.
     */
    private IFatigueCheckCallback mIFatigueCheckCallback = null;

    /**
     * 是否可以使用缓存数据
     */
    private boolean mUseCache = true;

    /**
     * 服务器返回的对象
     */
    private FatigueManageBaseInfo mFatigueManageBaseInfo = null;

    /**
     * One minute in milliseconds; mPeriod counts minutes, so the delay is mPeriod * RATE.
     */
    private static final long RATE = 1 * 60 * 1000;

    /**
     * Default heartbeat period in minutes, used until a server response supplies
     * heartbeatInterval.
     */
    private static final int INTERVAL = 5;

    private int mPeriod = INTERVAL;

    /**
     * Built lazily in startHeart and cleared in stopHeart, so the next start captures the current
     * user, server and role ids.
     */
    private HeartTask mHeartTask = null;

    /**
     * A non-null value means a loop is already posted, and startHeart will not post a second one.
     */
    private Runnable mRunnable = null;

    /**
     * Created on the first startHeart; the no-argument Handler binds to the Looper of the thread
     * that calls it.
     */
    private Handler mHandler;

    /**
     * True once pre-login has delivered info; the certify methods reuse the cached info only while
     * it is set, and logout clears it.
     */
    private boolean mHasPreLogin;

    /**
     * Copied from the pre-login response; the value 2 sends both certify methods down the
     * official-dialog path.
     */
    private int mRealNameAuthCategory;

    private String mWmAuthTips;

    /**
     * The last isTimerClose flag from the server; when it is true and the cache matches the user,
     * afterRoleLogin and startHeart skip the network.
     */
    private boolean mIsTimerClose;

    public FatiguePlatform() {
    }

    /**
     * 如果没有初始化接口，会返回一个新的实例；
     * 如果当前没有数据，会返回一个默认放行的实例。
     *
     * @return
     */
    public FatigueManageBaseInfo getFatigueManageBaseInfo() {
        // Before init this returns a fresh instance rather than the shared field.
        if (!mIsHasInit) {
            LogUtil.d(TAG, "未调用初始化接口!");
            return new FatigueManageBaseInfo();
        }
        //冗余保护代码
        if (null == mFatigueManageBaseInfo) {
            // This pass-by-default info is only returned and is not stored in
            // mFatigueManageBaseInfo.
            return FatigueManageBaseInfoApi.INSTANCE.getPassDefaultFatigueManageBaseInfo(mUserId, String.valueOf(mAppId), "0.0.0.0");
        }

        return mFatigueManageBaseInfo;
    }

    public void init(final Context context,
                     final String appVersion,
                     final int appId,
                     final String appKey,
                     final int channelId,
                     final boolean isHasToast,
                     final IFatigueCheckCallback iFatigueCheckCallback) {

        // Runs before validation, using whatever values were passed.
        UserTermApi.INSTANCE.init(appId, appKey, channelId);

        mIFatigueCheckCallback = iFatigueCheckCallback;

        mAppId = appId;
        mAppKey = appKey;
        mAppVersion = appVersion;
        mChannelId = channelId;
        mIsHasToast = isHasToast;

        // Only logs: invalid values are still stored and init carries on.
        if (-1 == mAppId
                || TextUtils.isEmpty(mAppKey)
                || -1 == mChannelId) {
            LogUtil.d(TAG, "mAppId、mAppKey or mChannelId cannot be null!");
        }

        FatigueDfgaApi.INSTANCE.init(context, appId, channelId);

        mIsHasInit = true;

        // Resets the shared info to a blank object holding only the app id, so no cached entry
        // from an earlier user survives.
        mFatigueManageBaseInfo = new FatigueManageBaseInfo();
        mFatigueManageBaseInfo.setAppId((long) appId);

    }

    public void beforeRoleLogin(
            final Context activity,
            final String userId,
            final IPreLoginCallback iPreLoginCallback) {

        if (!mIsHasInit) {
            LogUtil.d(TAG, "未调用初始化接口!");
            return;
        }

        // A cache hit answers synchronously and makes no request.
        if (hasCacheFatigueManageBaseInfo(userId)) {
            LogUtil.d(TAG, "beforeRoleLogin hasCacheFatigueManageBaseInfo!");
            iPreLoginCallback.getFatigueManageBaseInfo(mFatigueManageBaseInfo);
            return;
        }

        // The context is cast to Activity, so passing any other Context throws ClassCastException.
        PreLoginTask task = PreLoginTask.newTask((Activity) activity,
                mAppVersion,
                SDK_VERSION,
                VERSION,
                mAppId, mAppKey, mChannelId, userId, new IPreLoginServerCallback() {
                    @Override
                    public void getFatigueManageBaseInfo(FatigueManageBaseInfo info, boolean isTimerClose) {
                        LogUtil.d(TAG, "beforeRoleLogin isTimerClose=" + isTimerClose + " info=" + JsonUtil.getJsonString(info));
                        // The flag is recorded even when info is null; a null info keeps the
                        // previous object, which the callback then receives.
                        mIsTimerClose = isTimerClose;
                        if (info != null) {
                            mHasPreLogin = true;
                            mRealNameAuthCategory = info.getRealNameAuthCategory();
                            mWmAuthTips = info.getWmAuthTips();
                            mFatigueManageBaseInfo = info;
                        }
                        iPreLoginCallback.getFatigueManageBaseInfo(mFatigueManageBaseInfo);
                        // Runs after the callback, so code inside the callback still sees the old
                        // mUseCache.
                        refreshUseCache(info);
                    }
                });

        task.execute();

    }

    /**
     * Disables the cache when no info arrived, or when the user is banned in one specific way. For
     * example, status 1, realUser 0 and bannedType 5 give mUseCache false, so the next
     * beforeRoleLogin asks the server again.
     */
    private void refreshUseCache(FatigueManageBaseInfo info) {
        if (info == null) {
            mUseCache = false;
            return;
        }
        boolean isUserBanned = (0 != info.getStatus()) && (0 == info.getRealUser())
                && (5 == info.getBannedType());
        if (isUserBanned) {
            mUseCache = false;
            return;
        }
        mUseCache = true;
    }

    public void afterRoleLogin(
            final Context context,
            final String userId,
            final int serverId,
            final String roleId,
            final IRoleCheckCallback iRoleCheckCallback) {

        if (!mIsHasInit) {
            LogUtil.d(TAG, "未调用初始化接口!");
            return;
        }

        // A second login without a logout first logs the previous role out, stopping its heartbeat
        // and uploading the logout event with the old ids; this has to happen before the fields
        // below are overwritten.
        if (mIsHasLogin) {
            afterRoleLogout();
        }

        mIsHasLogin = true;

        mContext = context;
        mUserId = userId;
        mServerId = serverId;
        mRoleId = roleId;

        // The server check is skipped only when the last response closed the timer and the cache
        // belongs to this user.
        if (mIsTimerClose && hasCacheFatigueManageBaseInfo(userId)) {
            LogUtil.d(TAG, "afterRoleLogin hasCacheFatigueManageBaseInfo!");
            iRoleCheckCallback.continueGame();
            return;
        }

        RoleLoginTask task = RoleLoginTask.newTask((Activity) context,
                mAppVersion,
                SDK_VERSION,
                VERSION,
                mAppId,
                mAppKey,
                mChannelId,
                userId,
                serverId,
                roleId,
                mIsHasToast,
                new ITaskCallback() {
                    @Override
                    public void continueGame(FatigueManageBaseInfo fatigueManageBaseInfo, boolean isTimerClose) {
                        LogUtil.d(TAG, "afterRoleLogin continueGame! isTimerClose=" + isTimerClose + " info=" + JsonUtil.getJsonString(fatigueManageBaseInfo));
                        mIsTimerClose = isTimerClose;
                        if (fatigueManageBaseInfo != null) {
                            mFatigueManageBaseInfo = fatigueManageBaseInfo;
                        }
                        // If the role logged out while the task was running, the result is dropped
                        // and no heartbeat starts.
                        if (mIsHasLogin) {
                            mIsInGame = true;
                            if (null != mFatigueManageBaseInfo) {
                                // The server's interval replaces the default number of minutes
                                // used by the heartbeat loop.
                                mPeriod = mFatigueManageBaseInfo.getHeartbeatInterval();
                            }
                            iRoleCheckCallback.continueGame();
                            // The heartbeat starts after either answer unless the server closed
                            // the timer.
                            if (!isTimerClose) {
                                startHeart();
                            }
                        }
                    }

                    @Override
                    public void fobidGame(FatigueManageBaseInfo fatigueManageBaseInfo, boolean isTimerClose) {
                        LogUtil.d(TAG, "afterRoleLogin fobidGame! isTimerClose=" + isTimerClose + " info=" + JsonUtil.getJsonString(fatigueManageBaseInfo));
                        mIsTimerClose = isTimerClose;
                        if (fatigueManageBaseInfo != null) {
                            mFatigueManageBaseInfo = fatigueManageBaseInfo;
                        }
                        if (mIsHasLogin) {
                            iRoleCheckCallback.fobidGame();
                            if (!isTimerClose) {
                                startHeart();
                            }
                        }
                    }
                });

        task.execute();

        // The login event is uploaded as soon as the task starts, without waiting for its result.
        FatigueDfgaApi.INSTANCE.uploadRoleLoginEvent(context, userId, serverId, roleId);

    }

    public void afterRoleLogout() {

        mIsHasLogin = false;

        mIsInGame = false;

        // Clearing this forces the next certify call to run pre-login again.
        mHasPreLogin = false;

        stopHeart();

        if (null != mContext) {
            FatigueDfgaApi.INSTANCE.uploadRoleLogoutEvent(mContext, mUserId, mServerId, mRoleId);
        } else {
            LogUtil.d("FatiguePlatform", "afterRoleLogout mContext null.");
        }

    }

    /**
     * Afterwards getFatigueManageBaseInfo returns default pass info and every cache check fails
     * until the next server response.
     */
    public void clearFatigueManageBaseInfo() {
        LogUtil.d("FatiguePlatform", "FatiguePlatform clearFatigueManageBaseInfo");
        mFatigueManageBaseInfo = null;
        if (mIsTimerOpen) {
            stopHeart();
        }
    }

    private void startHeart() {

        // The same cache shortcut as in afterRoleLogin: the listener is told continueGame with the
        // cached info, and no loop is started.
        if (mIsTimerClose && hasCacheFatigueManageBaseInfo(mUserId)) {
            LogUtil.d(TAG, "startHeart hasCacheFatigueManageBaseInfo!");
            if (null != mIFatigueCheckCallback) {
                mIFatigueCheckCallback.continueGame(mFatigueManageBaseInfo);
            }
            return;
        }

        mIsTimerOpen = true;

        if (mHeartTask == null) {
            mHeartTask = HeartTask.newTask((Activity) mContext,
                    mAppVersion,
                    SDK_VERSION,
                    VERSION,
                    mAppId,
                    mAppKey,
                    mChannelId,
                    mUserId,
                    mServerId,
                    mRoleId,
                    mIsHasToast,
                    new ITaskCallback() {
                        @Override
                        public void continueGame(FatigueManageBaseInfo fatigueManageBaseInfo, boolean isTimerClose) {
                            LogUtil.d(TAG, "startHeart continueGame! isTimerClose=" + isTimerClose + " info=" + JsonUtil.getJsonString(fatigueManageBaseInfo));
                            mIsTimerClose = isTimerClose;
                            if (fatigueManageBaseInfo != null) {
                                mFatigueManageBaseInfo = fatigueManageBaseInfo;
                            }
                            // Results are forwarded only while the loop is open, and the
                            // callback's interval becomes the delay for the next post.
                            if (mIsTimerOpen && null != mIFatigueCheckCallback) {
                                mPeriod = mFatigueManageBaseInfo.getHeartbeatInterval();
                                mIFatigueCheckCallback.continueGame(mFatigueManageBaseInfo);
                            }
                            // When the server closes the timer, the loop stops itself from inside
                            // the callback.
                            if (isTimerClose) {
                                stopHeart();
                            }
                        }

                        @Override
                        public void fobidGame(FatigueManageBaseInfo fatigueManageBaseInfo, boolean isTimerClose) {
                            LogUtil.d(TAG, "startHeart fobidGame! isTimerClose=" + isTimerClose + " info=" + JsonUtil.getJsonString(fatigueManageBaseInfo));
                            mIsTimerClose = isTimerClose;
                            if (fatigueManageBaseInfo != null) {
                                mFatigueManageBaseInfo = fatigueManageBaseInfo;
                            }
                            if (mIsTimerOpen && null != mIFatigueCheckCallback) {
                                mIFatigueCheckCallback.fobidGame(mFatigueManageBaseInfo);
                            }
                            if (isTimerClose) {
                                stopHeart();
                            }
                        }
                    });
        }

        if (mHandler == null) {
            mHandler = new Handler();
        }

        // If a runnable already exists the loop is running, so a repeated call changes nothing.
        if (null == mRunnable) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "心跳一次，上报服务器，" + mPeriod + "分钟后再次心跳！");
                    if (null != mHeartTask) {
                        mHeartTask.execute();
                    }
                    // The runnable reschedules itself and reads mPeriod on every run, so a new
                    // interval applies from the next post. For example, mPeriod 5 gives 5 * 60000
                    // = 300000 ms.
                    mHandler.postDelayed(this, mPeriod * RATE);
                }
            };
            // The first heartbeat fires after one full period, not immediately.
            mHandler.postDelayed(mRunnable, mPeriod * RATE);

            FatigueDfgaApi.INSTANCE.uploadTimerOpenEvent(mContext, mUserId, mServerId, mRoleId, mPeriod);
        }

    }

    private void stopHeart() {
        mIsTimerOpen = false;
        mHeartTask = null;
        // The close event is uploaded only if a loop was posted, so repeated stops upload it once.
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
            FatigueDfgaApi.INSTANCE.uploadTimerCloseEvent(mContext, mUserId, mServerId, mRoleId, mPeriod);
        }
    }

    /**
     * Ties the heartbeat to the host's lifecycle. A restart builds a new task and waits a full
     * period before the first beat.
     */
    public void onStart() {

        if (mIsInGame) {
            startHeart();
        }

    }

    public void onStop() {

        if (mIsInGame) {
            stopHeart();
        }

    }

    private boolean hasCacheFatigueManageBaseInfo(String userId) {

        // A cache hit needs caching enabled, a non-null info, a non-empty userId and a userId
        // equal to the one stored in the info.
        boolean isNotNull = mUseCache && mFatigueManageBaseInfo != null && !TextUtils.isEmpty(userId);
        if (isNotNull) {
            return userId.equals(mFatigueManageBaseInfo.getUserId());
        }

        return false;

    }

    public void getCertifyInfo(Context context, String userId, int channelId, IGetCertifyInfoCallback iGetCertifyInfoCallback) {

        if (iGetCertifyInfoCallback == null) {
            LogUtil.d("FatiguePlatform", "CertifyUtil getCertifyInfo callback cannot be null!");
            return;
        }
        LogUtil.d(TAG, "getCertifyInfo mHasPreLogin=" + mHasPreLogin);
        if (mHasPreLogin && mFatigueManageBaseInfo != null) {
            LogUtil.d(TAG, "getCertifyInfo info=" + JsonUtil.getJsonString(mFatigueManageBaseInfo));
            lookupCertifyInfo(channelId, mFatigueManageBaseInfo, iGetCertifyInfoCallback);
        } else {
            // Disables the cache so that beforeRoleLogin is forced to query the server.
            mUseCache = false;
            beforeRoleLogin(context, userId, new IPreLoginCallback() {
                @Override
                public void getFatigueManageBaseInfo(FatigueManageBaseInfo info) {
                    mHasPreLogin = true;
                    LogUtil.d(TAG, "getCertifyInfo info=" + JsonUtil.getJsonString(info));
                    if (info != null) {
                        lookupCertifyInfo(channelId, info, iGetCertifyInfoCallback);
                    } else {
                        lookupChannelCertifyInfo(channelId, iGetCertifyInfoCallback);
                    }
                }
            });
        }

    }

    /**
     * The first match wins: realUser 1 reports 1, then category 2 reports 0, and otherwise the
     * channel is queried. The category comes from the field set at pre-login, not from the info
     * argument.
     */
    private void lookupCertifyInfo(int channelId, FatigueManageBaseInfo info, IGetCertifyInfoCallback iGetCertifyInfoCallback) {
        if (info.getRealUser() == 1) {
            LogUtil.d(TAG, "lookupCertifyInfo IS_CERTIFY");
            iGetCertifyInfoCallback.getCertifyInfo(1, "用户已实名");
        } else if (mRealNameAuthCategory == 2) {
            LogUtil.d(TAG, "lookupCertifyInfo OFFICIAL_CERTIFY");
            iGetCertifyInfoCallback.getCertifyInfo(0, "用户未实名");
        } else {
            lookupChannelCertifyInfo(channelId, iGetCertifyInfoCallback);
        }
    }

    private void lookupChannelCertifyInfo(int channelId, final IGetCertifyInfoCallback iGetCertifyInfoCallback) {
        // 只有渠道 7、8、9 支持查询实名状态
        if (channelId == 7
                || channelId == 8
                || channelId == 9) {
            LogUtil.d(TAG, "lookupCertifyInfo CHANNEL_CERTIFY");
            OneChannelUtil.getCertificationInfo(new IGetCertifyInfoCallback() {
                @Override
                public void getCertifyInfo(int status, String message) {
                    if (iGetCertifyInfoCallback != null) {
                        iGetCertifyInfoCallback.getCertifyInfo(status, message);
                    }
                    // The channel's answer is written into realUser of the shared info, so later
                    // lookups take the realUser path.
                    if (mFatigueManageBaseInfo != null) {
                        mFatigueManageBaseInfo.setRealUser(status);
                    }
                }
            });
        } else {
            LogUtil.d(TAG, "getCertifyInfo=此渠道不支持查询是否实名");
            iGetCertifyInfoCallback.getCertifyInfo(-1, "此渠道不支持查询是否实名");
        }
    }

    public void setCertifyIntent(final Context context, final String userId, final int channelId, final String oneToken, final ISetCertifyIntentCallback iSetCertifyIntentCallback) {
        if (iSetCertifyIntentCallback == null) {
            LogUtil.d(TAG, "setCertifyIntent callback cannot be null!");
            return;
        }
        // Channel 9 goes straight to the channel intent and never runs pre-login.
        if (channelId == 9) {
            LogUtil.d(TAG, "setCertifyIntent evdavan!");
            OneChannelUtil.setCertificationIntent(channelId, iSetCertifyIntentCallback);
            return;
        }
        LogUtil.d(TAG, "setCertifyIntent mHasPreLogin=" + mHasPreLogin);
        LogUtil.d(TAG, "setCertifyIntent userId=" + userId + " channelId=" + channelId);
        if (mHasPreLogin && mFatigueManageBaseInfo != null) {
            LogUtil.d(TAG, "setCertifyIntent info=" + JsonUtil.getJsonString(mFatigueManageBaseInfo));
            launchCertifyDialog(context, mFatigueManageBaseInfo, userId, oneToken, channelId, iSetCertifyIntentCallback);
        } else {
            mUseCache = false;
            beforeRoleLogin(context, userId, new IPreLoginCallback() {
                @Override
                public void getFatigueManageBaseInfo(FatigueManageBaseInfo info) {
                    mHasPreLogin = true;
                    LogUtil.d(TAG, "setCertifyIntent info=" + JsonUtil.getJsonString(info));
                    if (info != null) {
                        launchCertifyDialog(context, info, userId, oneToken, channelId, iSetCertifyIntentCallback);
                    } else {
                        OneChannelUtil.setCertificationIntent(channelId, iSetCertifyIntentCallback);
                    }
                }
            });
        }
    }

    private void launchCertifyDialog(Context context, FatigueManageBaseInfo info, String userId, String oneToken, int channelId, ISetCertifyIntentCallback iSetCertifyIntentCallback) {
        LogUtil.d(TAG, "launchCertifyDialog realNameAuthCategory=" + mRealNameAuthCategory);
        // Only category 2 opens the official dialog; every other value goes to the channel intent.
        if (mRealNameAuthCategory == 2) {
            LogUtil.d(TAG, "launchCertifyDialog OFFICIAL_CERTIFY");
            CertifyUtil.showCertifyDialog(context,
                    mAppVersion,
                    SDK_VERSION,
                    VERSION,
                    mAppId, mAppKey, channelId, userId, oneToken, mWmAuthTips, iSetCertifyIntentCallback, new ICertifyCallback() {
                        @Override
                        public void certifyResult(int code, String message, FatigueManageBaseInfo info) {
                            LogUtil.d(TAG, "launchCertifyDialog code=" + code + " message=" + message + " info=" + JsonUtil.getJsonString(info));
                            // Results are merged only when code is 0 and both objects exist.
                            // Status is reset to 0 and the identity fields are copied into the
                            // shared info; mUseCache is not changed.
                            if (code == 0 && info != null && mFatigueManageBaseInfo != null) {
                                mFatigueManageBaseInfo.setStatus(0);
                                mFatigueManageBaseInfo.setRealUser(info.getRealUser());
                                mFatigueManageBaseInfo.setCivicType(info.getCivicType());
                                mFatigueManageBaseInfo.setAge(info.getAge());
                                mFatigueManageBaseInfo.setGender(info.getGender());
                                mFatigueManageBaseInfo.setAccountType(info.getAccountType());
                            }
                        }
                    });
        } else {
            LogUtil.d(TAG, "launchCertifyDialog CHANNEL_CERTIFY");
            OneChannelUtil.setCertificationIntent(channelId, iSetCertifyIntentCallback);
        }
    }

    public void openCdkeyCertify(Context context, String userId, String cdkey, int channelId, IOpenCdkeyCetifyCallback iOpenCdkeyCetifyCallback) {
        // Passes the stored app id and key without checking that init ran, so before init they are
        // -1 and "".
        CdkeyApi.INSTANCE.showCertifyDialog(context, mAppId, channelId, mAppKey, userId, cdkey, iOpenCdkeyCetifyCallback);
    }

    /**
     * @param status      是否直接拒绝0：进入游戏 1：不允许进入游戏
     * @param bannedType  禁止类型
     * @param bannedReason 防沉迷通知文案
     * @param breakNoticeTxt  断网通知
     */
    @Deprecated
    public void channelFatigue(int status, int bannedType, String bannedReason, String breakNoticeTxt) {
        // Replaces the shared info with a default built from status and keeps the previous request
        // IP when there was one. For example, status 1 gives a reject default and fobidGame, while
        // status 0 or any other value gives a pass default and continueGame.
        LogUtil.d(TAG, "channelFatigue status=" + status + " bannedType=" + bannedType + " breakNotice=" + bannedReason + " breakNotice=" + breakNoticeTxt);
        if (mIFatigueCheckCallback == null) {
            LogUtil.d(TAG, "channelFatigue mIFatigueCheckCallback == null");
            return;
        }
        String requestIp = "0.0.0.0";
        if (mFatigueManageBaseInfo != null) {
            requestIp = mFatigueManageBaseInfo.getRequestIp();
        }
        if (status == CODE_NO_PLAY) {
            mFatigueManageBaseInfo = FatigueManageBaseInfoApi.INSTANCE.getRejectDefaultFatigueManageBaseInfo(mUserId, String.valueOf(mAppId), requestIp);
        } else {
            mFatigueManageBaseInfo = FatigueManageBaseInfoApi.INSTANCE.getPassDefaultFatigueManageBaseInfo(mUserId, String.valueOf(mAppId), requestIp);
        }
        // Both banned-type setters receive the same value, and each text pair below is written
        // together.
        mFatigueManageBaseInfo.setBannedType(bannedType);
        mFatigueManageBaseInfo.setMBannedType(bannedType);
        // An empty text leaves the default's text in place.
        if (!TextUtils.isEmpty(bannedReason)) {
            mFatigueManageBaseInfo.setBannedReason(bannedReason);
            mFatigueManageBaseInfo.setMBannedReason(bannedReason);
        }
        if (!TextUtils.isEmpty(breakNoticeTxt)) {
            mFatigueManageBaseInfo.setBreakNotice(breakNoticeTxt);
            mFatigueManageBaseInfo.setMBreakNotice(breakNoticeTxt);
        }
        if (status == CODE_NO_PLAY) {
            LogUtil.d(TAG, "channelFatigue mIFatigueCheckCallback fobidGame");
            mIFatigueCheckCallback.fobidGame(mFatigueManageBaseInfo);
            // Only the forbid path uploads a notify event, and only after a role login has set
            // mContext.
            if (null != mContext) {
                FatigueDfgaApi.INSTANCE.uploadNotifyEvent(mContext, mUserId, mServerId, mRoleId, mFatigueManageBaseInfo.getBannedType(), mFatigueManageBaseInfo.getBannedReason(), mFatigueManageBaseInfo.getRealUser(), mFatigueManageBaseInfo.getAccountType());
            } else {
                LogUtil.d(TAG, "channelFatigue mIFatigueCheckCallback fobidGame mContext null.");
            }
        } else {
            LogUtil.d(TAG, "channelFatigue mIFatigueCheckCallback continueGame");
            mIFatigueCheckCallback.continueGame(mFatigueManageBaseInfo);
        }
    }
}

package com.evdavan.pay;

import android.content.Context;

import com.evdavan.sdk.ui.ActivityStack;

import java.util.Map;

/**
 * SDK管理
 *
 */
public abstract class BasePayManager {

    /**
     * Only the application context is kept, so an activity passed in is not retained.
     */
    private Context appContext;
    /** Sdk API相关配置 */
    private SdkConfig config;
    /** 会话 */
    private SessionToken token;
    /** 用户信息 */
    private UserInfo userInfo;
    private LogoutListener closeListener;
    private boolean offlineMode;

    public interface PayResultListener {
        /**
         * @param resultCode pay result
         */
        void onResult(int resultCode);
    }

    public interface LogoutListener {
        /**
         * On logout
         */
        void onLogout();
    }

    protected BasePayManager(Context context) {
        attachContext(context);
    }

    /**
     * attach context
     * @param context context
     */
    protected void attachContext(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public void setConfig(SdkConfig config) {
        this.config = config;
    }

    /**
     * On first use, loads the saved config from ConfigStore. Returns false when none was set or
     * saved. The getters then fall back to app id 0, key "", channel 0 and full screen true, and
     * the setters do nothing.
     */
    public boolean ensureConfig() {
        if (config == null) {
            config = ConfigStore.loadConfig(appContext);
            if (config == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * set full screen
     *
     * @param fullScreen 是否全屏
     */
    public void setFullScreen(boolean fullScreen) {
        // Each setter writes the whole config back to storage.
        if (ensureConfig()) {
            config.setFullScreen(fullScreen);
            ConfigStore.saveConfig(appContext, config);
        }
    }

    /**
     * is full screen
     *
     * @return boolean 没有配置时返回true
     */
    public boolean isFullScreen() {
        return ensureConfig() ? config.isFullScreen() : true;
    }

    /**
     * set debug log
     *
     * @param debugLog 是否开启
     */
    public void setDebugLog(boolean debugLog) {
        if (ensureConfig()) {
            config.setDebugLog(debugLog);
            ConfigStore.saveConfig(appContext, config);
        }
    }

    /**
     * get app id
     *
     * @return int
     */
    public int getAppId() {
        return ensureConfig() ? config.getAppId() : 0;
    }

    /**
     * get app key
     *
     * @return String
     */
    public String getAppKey() {
        return ensureConfig() ? config.getAppKey() : "";
    }

    /**
     * get channel id
     *
     * @return int
     */
    public int getChannelId() {
        return ensureConfig() ? config.getChannelId() : 0;
    }

    /**
     * 启动充值
     *
     * @param context          currentContext
     * @param order            order
     * @param userInfo         userInfo
     * @param closeListener    LogoutListener
     * @param resultListener   PayResultListener
     */
    public void startPay(Context context,
                         Order order,
                         UserInfo userInfo,
                         LogoutListener closeListener,
                         PayResultListener resultListener) {
    }

    /**
     * 设置用户信息
     *
     * @param userId 用户ID
     * @param token  用户token
     */
    public void setUserInfo(long userId, String token, LogoutListener closeListener) {
        // The existing UserInfo is reused. After logout it is null and gets recreated here.
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        userInfo.setUserId(userId);
        userInfo.setUserToken(token);

        // A null listener keeps the previous one.
        if (closeListener != null) {
            this.closeListener = closeListener;
        }
    }

    /**
     * get userInfo
     *
     * @return UserInfo
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * get user id
     *
     * @return long
     */
    public long getUserId() {
        return (userInfo == null) ? 0 : userInfo.getUserId();
    }


    /**
     * 注销用户信息
     */
    public void logout() {
        // The user is cleared and tracked activities are cleared before the listener runs, so the
        // listener sees getUserId() return 0.
        userInfo = null;
        ActivityStack.getInstance().finishAll();
        if (closeListener != null) {
            closeListener.onLogout();
        }
    }

    /**
     * set token
     *
     * @param token token
     */
    public void setToken(String token) {
        if (this.token == null) {
            this.token = new SessionToken();
        }
        this.token.setToken(token);
    }

    /**
     * get token
     *
     * @return String
     */
    public String getToken() {
        // Returns "" only when no token was ever set. A token set to null is returned as null.
        return (token != null) ? token.getToken() : "";
    }

    /**
     * Called with the app config's pay section (SdkConfigManager). Nothing is kept here: the pay
     * mode and sub type are read from ConfigManager, where SdkConfigManager saves the same map,
     * and reach PayManager through PayInfo.
     */
    public void setPayConfig(Map<String, String> payConfig) {
    }

    /**
     * 设置离线模式
     *
     * @param isOffline 是否离线
     */
    public void setOfflineMode(boolean isOffline) {
        offlineMode = isOffline;
    }

    /**
     * is offline mode
     *
     * @return boolean
     */
    public boolean isOfflineMode() {
        return offlineMode;
    }
}

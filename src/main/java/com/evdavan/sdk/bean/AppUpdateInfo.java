package com.evdavan.sdk.bean;

import java.util.Map;

/**
 * The app configuration reply (initConfig): community and debug switches, config groups kept by ConfigManager, the real-name rule and tips, the terms to show first and the SDK settings.
 */
public class AppUpdateInfo {

    private int communityMode;
    private int debugMode;
    private Map<String, String> baseConfig;
    private Map<String, String> extraConfig;
    private Map<String, String> commonConfig;
    private Map<String, String> payConfig;
    private int realNameMode;
    private String realNameInfo;
    private SessionInfo sessionInfo;
    private Map<String, String> sdkSettings;

    public int getCommunityMode() {
        return communityMode;
    }

    public int getDebugMode() {
        return debugMode;
    }

    public Map<String, String> getBaseConfig() {
        return baseConfig;
    }

    public Map<String, String> getExtraConfig() {
        return extraConfig;
    }

    public Map<String, String> getCommonConfig() {
        return commonConfig;
    }

    public Map<String, String> getPayConfig() {
        return payConfig;
    }

    public int getRealNameMode() {
        return realNameMode;
    }

    public String getRealNameInfo() {
        return realNameInfo;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public Map<String, String> getSdkSettings() {
        return sdkSettings;
    }
}

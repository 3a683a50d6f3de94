package com.evdavan.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.bean.PlatformInfo;
import com.evdavan.sdk.bean.SdkUpdateInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

/**
 * The SDK's stored settings, in one SharedPreferences file: what the game and the server's app
 * configuration set (each configuration entry under its own key), the platform info, the terms
 * agreement, the last user, the session token and the cached country list.
 */
public class ConfigManager {

    private static final String PREFS = "evdavan_sdk_config";
    private static final ConfigManager INSTANCE = new ConfigManager();
    private static final Gson GSON = new Gson();

    private final Settings settings = new Settings();
    private final SwitchConfig switchConfig = new SwitchConfig();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key, String defValue) {
        Object value = prefs(context).getAll().get(key);
        return value == null ? defValue : String.valueOf(value);
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** Reads a flag whether it was put as a boolean or came as text from the app configuration. */
    public boolean getBoolean(Context context, String key, boolean defValue) {
        String value = getString(context, key, null);
        return value == null ? defValue : Boolean.parseBoolean(value) || "1".equals(value);
    }

    public void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** Reads a number whether it was put as an int or came as text; unreadable text gives the default. */
    public int getInt(Context context, String key, int defValue) {
        try {
            return Integer.parseInt(getString(context, key, String.valueOf(defValue)).trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** Keeps each entry of a configuration group from the server under its own key. */
    public void saveConfig(Context context, Map<String, String> config) {
        if (config != null) {
            SharedPreferences.Editor editor = prefs(context).edit();
            for (Map.Entry<String, String> entry : config.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
            editor.apply();
        }
    }

    public PlatformInfo loadPlatformInfo(Context context) {
        return GSON.fromJson(getString(context, "platformInfo", null), PlatformInfo.class);
    }

    public void savePlatformInfo(Context context, PlatformInfo info) {
        putString(context, "platformInfo", GSON.toJson(info));
    }

    /** The login methods to offer, in order (configuration entry "loginPlatforms", e.g. "1,2,13"); null when unset. */
    public int[] getPlatformInfo(Context context) {
        String value = getString(context, "loginPlatforms", "");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] parts = value.split(",");
        int[] platforms = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            platforms[i] = Integer.parseInt(parts[i].trim());
        }
        return platforms;
    }

    /** The current session token, kept by SessionHelper. */
    public String getToken(Context context) {
        return getString(context, "token", "");
    }

    public void setToken(Context context, String token) {
        putString(context, "token", token);
    }

    public boolean isUserTermsAgreed(Context context) {
        return getBoolean(context, "userTermsAgreed", false);
    }

    public void setTermsAgreed(Context context, boolean agreed) {
        putBoolean(context, "userTermsAgreed", agreed);
    }

    public long getLastLoginUserId(Context context) {
        return prefs(context).getLong("lastLoginUserId", 0);
    }

    public void setLastLoginUserId(Context context, long userId) {
        prefs(context).edit().putLong("lastLoginUserId", userId).apply();
    }

    /** The app id a QR-code login reported. */
    public String getAppId(Context context) {
        return getString(context, "appId", "");
    }

    public void setAppId(Context context, int appId) {
        putInt(context, "appId", appId);
    }

    /** The app that scanned a QR-code login: 1 Android, 3 iOS. */
    public void setScanAppId(Context context, int scanAppId) {
        putInt(context, "scanAppId", scanAppId);
    }

    /** Ends the QR-code login's platform when its account logs out. */
    public void clearScanAppId(Context context) {
        prefs(context).edit().remove("scanAppId").apply();
    }

    /** The platform of the logged-in account: 1 Android unless a QR-code login from iOS (3) made it. */
    public int getAccountState(Context context) {
        return getInt(context, "scanAppId", 1);
    }

    /** The os type sent to the session check: the scanning app of a QR-code login, 0 (none) otherwise. */
    public int getOsType(Context context) {
        return getInt(context, "scanAppId", 0);
    }

    /** The pay mode from the pay configuration (entry "payMode"). */
    public int getPayParam(Context context) {
        return getInt(context, "payMode", 0);
    }

    /** The pay sub type from the pay configuration (entry "subType"). */
    public int getPayExtraParam(Context context) {
        return getInt(context, "subType", 0);
    }

    public String getQqAppId(Context context) {
        return getString(context, "qqAppId", "");
    }

    public String getWeiboAppId(Context context) {
        return getString(context, "weiboAppId", "");
    }

    public String getWeixinAppId(Context context) {
        return getString(context, "weixinAppId", "");
    }

    /** The cached dialling areas, null before the list was first loaded. */
    public ArrayList<CountryCode> getCountryCodes(Context context) {
        return GSON.fromJson(getString(context, "countryCodes", null), new TypeToken<ArrayList<CountryCode>>() {
        }.getType());
    }

    public void saveCountryCodes(Context context, ArrayList<CountryCode> codes) {
        putString(context, "countryCodes", GSON.toJson(codes));
    }

    public void saveThirdPartyAddress(Context context, SdkUpdateInfo info) {
        putString(context, "thirdPartyAddress", GSON.toJson(info));
    }

    public Settings getSettings() {
        return settings;
    }

    public SwitchConfig getSwitchConfig() {
        return switchConfig;
    }

    /** The float-window tips' sequence mark, sent back to fetch only newer tips. */
    public static class Settings {

        public void saveSequence(Context context, long sequence) {
            prefs(context).edit().putLong("tipsSequence", sequence).apply();
        }

        public long getSequence(Context context) {
            return prefs(context).getLong("tipsSequence", 0);
        }
    }

    /** Switches of the float window: whether something new waits behind it, and the feature switch from the configuration. */
    public static class SwitchConfig {

        public boolean isFloatEnabled(Context context) {
            return getInstance().getBoolean(context, "floatEnabled", false);
        }

        public void setFloatEnabled(Context context, boolean enabled) {
            getInstance().putBoolean(context, "floatEnabled", enabled);
        }

        public boolean isFeatureEnabled(Context context) {
            return getInstance().getBoolean(context, "featureEnabled", false);
        }
    }
}

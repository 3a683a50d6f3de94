/*
 * Saves an SdkConfig as one Gson JSON string under the key "config" in the private
 * SharedPreferences file "config", and reads it back into a new SdkConfig.
 * BasePayManager.ensureConfig loads from here when no config is set, and its setters save here
 * after every change.
 */
package com.evdavan.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * sdk初始化配置存储类
 *
 */
public class ConfigStore {
    /**
     * save config
     * @param context context
     * @param config SdkConfig
     */
    public static void saveConfig(Context context, SdkConfig config) {
        // A null context or config makes the save do nothing, without any error.
        if (context != null && config != null) {
            Context appContext = context.getApplicationContext();
            SharedPreferences sharedPreferences = appContext.getSharedPreferences("config", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            // commit() writes synchronously on the calling thread, so the value is on disk before
            // this method returns.
            sharedPreferences.edit().putString("config", gson.toJson(config)).commit();
        }
    }

    /**
     * load config
     * @param context context
     * @return  SdkConfig
     */
    public static SdkConfig loadConfig(Context context) {
        if (context != null) {
            Context appContext = context.getApplicationContext();
            SharedPreferences sharedPreferences = appContext.getSharedPreferences("config", Context.MODE_PRIVATE);
            String configJson = sharedPreferences.getString("config", "");
            // A missing key reads as the empty default, which skips parsing and falls through to
            // null.
            if (!TextUtils.isEmpty(configJson)) {
                Gson gson = new Gson();
                return gson.fromJson(configJson, new TypeToken<SdkConfig>() {
                }.getType());
            }
        }
        // Null means no context or nothing stored, and ensureConfig then reports false.
        return null;
    }
}

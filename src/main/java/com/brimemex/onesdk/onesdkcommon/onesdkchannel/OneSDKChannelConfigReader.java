package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import android.app.Activity;

import com.brimemex.onesdk.onesdkcore.config.ConfigReader;
import com.brimemex.onesdk.onesdkcore.param.Param;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Reads the channel config that ships in the app's assets: "init" holds the float view settings
 * and the evdavan app id and key, "login" the login entry (loginType).
 */
public class OneSDKChannelConfigReader extends ConfigReader {
    private static final String CONFIG_FILE = "onesdk_channel_config.json";

    private final JSONObject mConfig;

    public OneSDKChannelConfigReader(Activity activity) {
        try {
            mConfig = readAsset(activity, CONFIG_FILE);
        } catch (Exception e) {
            throw new IllegalStateException("channel config " + CONFIG_FILE + " unreadable", e);
        }
    }

    @Override
    public HashMap<String, Param> readInitConfig() {
        return toParams(mConfig.optJSONObject("init"));
    }

    @Override
    public HashMap<String, Param> readLoginConfig() {
        return toParams(mConfig.optJSONObject("login"));
    }
}

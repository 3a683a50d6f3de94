/* Stand-in for part of the OneSDK framework (com.brimemex.onesdk, not served by any registry). */
package com.brimemex.onesdk.onesdkcore.config;

import android.content.Context;

import com.brimemex.onesdk.onesdkcore.param.Param;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

/** Where a channel's init and login config come from; the framework reads both when it loads the channel. */
public abstract class ConfigReader {
    public abstract HashMap<String, Param> readInitConfig();

    public abstract HashMap<String, Param> readLoginConfig();

    /** A JSON file from the app's assets. */
    public static JSONObject readAsset(Context context, String fileName) throws IOException, JSONException {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    /** Every key of a JSON object as a Param. */
    public static HashMap<String, Param> toParams(JSONObject object) {
        HashMap<String, Param> params = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, new Param(String.valueOf(object.opt(key))));
        }
        return params;
    }
}

/*
 * Stand-in for the QQ SDK's entry point (com.tencent.tauth.Tencent, not served by any registry).
 * QQ sign-in is not rebuilt: login signs in at once as this device's QQ user, whose openid and
 * access token are made once per app id and kept in the app's SharedPreferences, and answers as
 * the QQ app does (openid, access_token, expires_in). A result forwarded through
 * onActivityResultData is read as the QQ app hands it back (the response JSON in the extra
 * "key_response"), or counts as cancelled.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private final String appId;
    private String accessToken;
    private String expiresIn;
    private String openId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        SharedPreferences user = activity.getSharedPreferences("tencent_" + appId, Context.MODE_PRIVATE);
        if (!user.contains("openid")) {
            user.edit().putString("openid", UUID.randomUUID().toString().replace("-", ""))
                    .putString("access_token", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("openid", user.getString("openid", null))
                    .put("access_token", user.getString("access_token", null)).put("expires_in", "7776000"));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response", e.getMessage()));
        }
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        String response = data == null ? null : data.getStringExtra("key_response");
        if (resultCode != Activity.RESULT_OK || response == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (Exception e) {
            listener.onError(new UiError(-4, "bad response", e.getMessage()));
        }
        return true;
    }
}

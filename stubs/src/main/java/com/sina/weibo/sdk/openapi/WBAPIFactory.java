/*
 * Stand-in for the Weibo SDK's entry point (com.sina.weibo.sdk.openapi.WBAPIFactory). The served Weibo SDK
 * loads an Android-only native library when the app registers (no JVM host can load it), so the build leaves
 * the SDK and its resources out. Weibo sign-in is not rebuilt: authorize signs in at once as this device's
 * Weibo user, whose access token and expiry time are made once and kept in the app's SharedPreferences. A
 * result forwarded through authorizeCallback is read as handed back (the extras "access_token" and
 * "expires_in", in seconds), or counts as cancelled.
 */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

import java.util.UUID;

public class WBAPIFactory {
    /** How long a token made for the device's user lasts: 30 days. */
    private static final long EXPIRES_IN_MILLIS = 30L * 24 * 60 * 60 * 1000;

    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            /** The listener of the last authorization, which a result handed back answers. */
            private WbAuthListener listener;

            @Override
            public void registerApp(Context context, AuthInfo authInfo) {
            }

            @Override
            public void authorize(Activity activity, WbAuthListener listener) {
                this.listener = listener;
                SharedPreferences user = activity.getSharedPreferences("weibo_user", Context.MODE_PRIVATE);
                if (!user.contains("access_token")) {
                    user.edit().putString("access_token", UUID.randomUUID().toString().replace("-", ""))
                            .putLong("expires_time", System.currentTimeMillis() + EXPIRES_IN_MILLIS).commit();
                }
                listener.onComplete(new Oauth2AccessToken(user.getString("access_token", null), user.getLong("expires_time", 0)));
            }

            @Override
            public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
                if (listener == null) {
                    return;
                }
                String token = data == null ? null : data.getStringExtra("access_token");
                if (resultCode != Activity.RESULT_OK || token == null) {
                    listener.onCancel();
                    return;
                }
                listener.onComplete(new Oauth2AccessToken(token,
                        System.currentTimeMillis() + 1000 * Long.parseLong(data.getStringExtra("expires_in"))));
            }
        };
    }
}

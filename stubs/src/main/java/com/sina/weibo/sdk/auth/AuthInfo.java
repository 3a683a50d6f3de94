/*
 * Stand-in for the Weibo SDK's app registration info (com.sina.weibo.sdk.auth.AuthInfo). The served Weibo SDK
 * loads an Android-only native library when the app registers, so the build leaves it out and keeps this
 * plain stand-in: the stand-in sign-in sends nothing to Weibo, so nothing of the app's info is kept.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public final class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}

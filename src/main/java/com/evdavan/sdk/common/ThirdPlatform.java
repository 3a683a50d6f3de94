package com.evdavan.sdk.common;

/**
 * The third-party accounts a player can log in with.
 */
public enum ThirdPlatform {
    QQ,
    SINA,
    WEIXIN
}

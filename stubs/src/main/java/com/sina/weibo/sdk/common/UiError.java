/*
 * Stand-in for the Weibo SDK's error type (com.sina.weibo.sdk.common.UiError); the served Weibo SDK is left out
 * of the build (see WBAPIFactory).
 */
package com.sina.weibo.sdk.common;

public class UiError {
    public String errorMessage;
}

package com.evdavan.sdk.common;

/**
 * How a verification code goes to a phone: as a text message or read out in a call. (E-mail
 * addresses get theirs by e-mail whatever the type.)
 */
public enum CaptchaType {
    SMS,
    VOICE
}

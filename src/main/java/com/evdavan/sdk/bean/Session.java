package com.evdavan.sdk.bean;

/**
 * A private message session; no caller reads its fields.
 */
public class Session {
}

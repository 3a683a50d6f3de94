package com.evdavan.sdk.bean;

/**
 * A reply type of ApiClient; no caller reads its fields.
 */
public class ForumUploadResult {
}

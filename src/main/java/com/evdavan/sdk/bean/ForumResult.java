package com.evdavan.sdk.bean;

/**
 * A reply of the forum (bbs) api; the same code, message and data envelope as ApiResult.
 */
public class ForumResult<T> extends ApiResult<T> {
}

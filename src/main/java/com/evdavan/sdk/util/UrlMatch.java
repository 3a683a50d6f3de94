package com.evdavan.sdk.util;

/**
 * One link found by Linkifier: its URL with the scheme applied, and where it stands in the text.
 */
class UrlMatch {
    String url;
    int start;
    int end;
}

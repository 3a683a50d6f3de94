package com.evdavan.sdk.bean;

import java.util.Map;

/**
 * A call from a web page script: type ("ajax"), http method and url, form data, and the script callback to answer.
 */
public class JsCallMessage {

    private String type;
    private String method;
    private String url;
    private Map<String, String> data;
    private String callback;

    public String getType() {
        return type;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getCallback() {
        return callback;
    }
}

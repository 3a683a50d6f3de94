package com.evdavan.sdk.bean;

/**
 * The answer to a web page's call: the script callback to invoke and the data to give it.
 */
public class JsCallResult {

    public String callback;
    public String data;

    public static JsCallResult create(String callback, String data) {
        JsCallResult result = new JsCallResult();
        result.callback = callback;
        result.data = data;
        return result;
    }
}

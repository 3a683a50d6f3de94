/*
 * Wraps one shared Gson instance for turning objects into JSON and back; Gson can be used from
 * several threads at once.
 */
package com.brimemex.fatigue.util;

import com.google.gson.Gson;

public class JsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * For logs: null gives "null".
     */
    public static String getJsonString(Object object) {
        return GSON.toJson(object);
    }

    public static <T> String toJson(T object, Class<T> type) {
        return GSON.toJson(object, type);
    }

    /**
     * An empty input string gives null rather than an exception; NetRequest relies on that.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}

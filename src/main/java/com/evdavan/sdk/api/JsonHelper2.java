package com.evdavan.sdk.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Reads server replies and script messages with Gson, by field name.
 */
public class JsonHelper2 {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, TypeToken<T> type) {
        return GSON.fromJson(json, type.getType());
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}

/*
 * Wraps a single shared Gson instance behind an eagerly created singleton.
 */
package com.renvavel.fzsw.utils;

import com.google.gson.Gson;

/**
 * JSON into beans.
 */
public class GsonUtils {
    private static final GsonUtils instance = new GsonUtils();
    private final Gson gson = new Gson();

    public static GsonUtils getInstance() {
        return instance;
    }

    public <T> T toBean(String json, Class<T> type) {
        // Malformed JSON throws JsonSyntaxException rather than returning null.
        return gson.fromJson(json, type);
    }
}

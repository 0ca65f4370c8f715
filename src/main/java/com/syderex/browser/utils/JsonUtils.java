/*
 * Parses JSON text into an object of a given class with one shared Gson instance, turning any
 * parse failure into a logged null.
 */
package com.syderex.browser.utils;

import com.google.gson.Gson;

/**
 * JSON to objects (Gson).
 */
public class JsonUtils {
    /**
     * Gson instances are thread-safe, so one instance serves all callers.
     */
    private static final Gson gson = new Gson();

    /** The parsed object, or null for empty or malformed text. */
    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            LogUtils.error(e);
            return null;
        }
    }
}

/*
 * Turns category JSON into ClassifyInfo lists, either from a fresh server answer or from the copy
 * cached by the last successful parse. Every error ends as null, so callers treat null as "no
 * data" whatever the cause. Unwrapping the answer and checking the cv go through
 * RecommendDataLoader.
 */
package com.syderex.browser.homepage.customlogo;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.utils.CacheManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the site categories of the categoryList answer,
 * {"cv": "...", "data": [{"id", "sortIndex", "name", "title", "description", "logoUrl"}]},
 * and keeps the "data" array in the string cache under ClassifyJSONArray.
 */
public class ClassifyParser {
    static final String CACHE_KEY = "ClassifyJSONArray";

    public static List<ClassifyInfo> getCachedList() {
        try {
            JSONArray array = RecommendDataLoader.cachedArray(CACHE_KEY);
            // A missing cached array gives null, and a parse error gives null rather than a
            // partial list.
            return array == null ? null : parseArray(array);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Null when the answer does not parse, or carries another cv than the one sent.
     */
    public static List<ClassifyInfo> parseList(String json, String version) {
        try {
            JSONArray array = RecommendDataLoader.dataArray(json, version);
            if (array == null) {
                return null;
            }
            // The array is cached only after every item has parsed, so a bad answer never replaces
            // the last good cache.
            List<ClassifyInfo> list = parseArray(array);
            CacheManager.getInstance(ForEverApp.getAppContext()).put(CACHE_KEY, array.toString());
            return list;
        } catch (Throwable e) {
            return null;
        }
    }

    private static List<ClassifyInfo> parseArray(JSONArray array) throws Exception {
        List<ClassifyInfo> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            ClassifyInfo info = new ClassifyInfo();
            // id is required: getLong throws when it is absent and the whole list is dropped,
            // while the other fields default to 0 or "".
            info.id = obj.getLong("id");
            info.sortIndex = obj.optLong("sortIndex");
            info.name = obj.optString("name");
            info.title = obj.optString("title");
            info.description = obj.optString("description");
            // Only logoUrl defaults to null, so callers can tell a missing logo from an empty
            // string.
            info.logoUrl = obj.optString("logoUrl", null);
            list.add(info);
        }
        return list;
    }
}

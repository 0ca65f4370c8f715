/*
 * Turns recommend answers into HomepageItems and serves them again from the string cache. A fresh
 * answer is checked against the version sent and parsed in full, and only then is its data array
 * cached, so a rejected or broken answer leaves the earlier cache in place.
 */
package com.syderex.browser.homepage.customlogo;

import android.text.TextUtils;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.utils.CacheManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the recommendList and listdata answers,
 * {"cv": "...", "data": [{"id", "title", "url", "description", "iconUrl", "iconKey"}]},
 * and keeps each "data" array in the string cache: RecommendListJSONArray for the recommend
 * list, "c" + category id for a category.
 */
public class RecommendDataLoader {
    static final String RECOMMEND_KEY = "RecommendListJSONArray";

    public static List<HomepageItem> loadCache() {
        return loadCategory(RECOMMEND_KEY);
    }

    /**
     * Takes the cache key itself: the recommend key, or "c" plus the category id. Returns null
     * when nothing is cached or the cached text fails to parse; an empty cached array gives an
     * empty list.
     */
    public static List<HomepageItem> loadCategory(String key) {
        try {
            JSONArray array = cachedArray(key);
            return array == null ? null : parseArray(array);
        } catch (Throwable e) {
            return null;
        }
    }

    /** The "data" array kept under key, or null when none is. */
    static JSONArray cachedArray(String key) throws Exception {
        String cached = CacheManager.getInstance(ForEverApp.getAppContext()).getString(key);
        // An empty or missing string counts as nothing cached.
        return TextUtils.isEmpty(cached) ? null : new JSONArray(cached);
    }

    /** The answer's "data" array; null when the answer carries another cv than the one sent. */
    static JSONArray dataArray(String json, String version) throws Exception {
        JSONObject obj = new JSONObject(json);
        // An answer without cv is accepted whatever version was sent; with version "3" sent, a cv
        // of "4" yields null and nothing is cached.
        if (obj.has("cv") && !TextUtils.equals(obj.getString("cv"), version)) {
            return null;
        }
        return obj.getJSONArray("data");
    }

    public static List<HomepageItem> parseRecommend(String json, String version) {
        return parse(json, version, RECOMMEND_KEY);
    }

    public static List<HomepageItem> parseCategory(String json, String version, long categoryId) {
        // Category 12 is stored under the key c12.
        return parse(json, version, "c" + categoryId);
    }

    /**
     * Null when the answer does not parse, or carries another cv than the one sent.
     */
    private static List<HomepageItem> parse(String json, String version, String key) {
        try {
            JSONArray array = dataArray(json, version);
            if (array == null) {
                return null;
            }
            List<HomepageItem> list = parseArray(array);
            // Cached only after every entry has parsed; the raw array is stored, not the items.
            CacheManager.getInstance(ForEverApp.getAppContext()).put(key, array.toString());
            return list;
        } catch (Throwable e) {
            return null;
        }
    }

    private static List<HomepageItem> parseArray(JSONArray array) throws Exception {
        List<HomepageItem> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            HomepageItem item = new HomepageItem();
            item.id = obj.optLong("id", -1L);
            // title and url are required: one entry lacking either throws, and the whole list is
            // dropped. A missing id gives -1, and a missing description gives an empty string.
            item.title = obj.getString("title");
            item.name = item.title;
            item.url = obj.getString("url");
            item.displayUrl = item.url;
            item.description = obj.optString("description");
            item.iconUrl = obj.optString("iconUrl", null);
            item.iconKey = obj.optString("iconKey", null);
            list.add(item);
        }
        return list;
    }
}

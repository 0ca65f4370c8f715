package com.syderex.browser.homepage.customlogo;

import android.text.TextUtils;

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
        String cached = CacheManager.getInstance(ForEverApp.getAppContext()).getAsString(CACHE_KEY);
        if (TextUtils.isEmpty(cached)) {
            return null;
        }
        try {
            return parseArray(new JSONArray(cached));
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Null when the answer does not parse, or carries another cv than the one sent.
     */
    public static List<ClassifyInfo> parseList(String json, String version) {
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("cv") && !TextUtils.equals(obj.getString("cv"), version)) {
                return null;
            }
            JSONArray array = obj.getJSONArray("data");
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
            info.id = obj.getLong("id");
            info.sortIndex = obj.optLong("sortIndex");
            info.name = obj.optString("name");
            info.title = obj.optString("title");
            info.description = obj.optString("description");
            info.logoUrl = obj.optString("logoUrl", null);
            list.add(info);
        }
        return list;
    }
}

/*
 * Builds icon folders under the app files dir and sends tile icon events through StatisticsHelper,
 * each tagged with a type of loaded or default and the url.
 */
package com.syderex.browser.homepage.customlogo;

import android.graphics.Bitmap;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.statistics.StatisticsHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Where home logo icons are kept on disk, and the "logo_draw" reports of how each tile got its
 * icon.
 */
public class LogoStats {

    /**
     * Creates the folder on every call, so a returned path can be written to at once; unlike
     * LogoIconCache's folder, these live in the files dir, not the cache dir.
     */
    private static String dir(String name) {
        File dir = new File(ForEverApp.getAppContext().getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Icons of categories and sites, named by md5 of their icon url. Ends with a separator.
     */
    public static String getDir() {
        return dir("logostats");
    }

    public static String getPath(String md5) {
        return getDir() + md5;
    }

    /**
     * Icons fetched for server logos. Ends with a separator.
     */
    public static String getLogoDir() {
        return dir("hostlogo");
    }

    /**
     * The event name comes from the caller; besides the type, the item's url is the only detail
     * sent.
     */
    public static void onLogoLoaded(String event, HomepageItem item) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "loaded");
        params.put("url", item.url);
        StatisticsHelper.onEventWithParams(event, params);
    }

    public static void onDefaultLogo(String event, String url, String text, Bitmap bitmap) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "default");
        params.put("url", url);
        params.put("text", text);
        StatisticsHelper.onEventWithParams(event, params);
    }
}

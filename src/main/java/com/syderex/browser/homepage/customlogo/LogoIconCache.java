/*
 * Builds file paths in the app cache's logoicon folder; the folder is created on every call and
 * the path ends with a separator, so a name is simply appended.
 */
package com.syderex.browser.homepage.customlogo;

import com.syderex.browser.ForEverApp;

import java.io.File;

/**
 * Disk cache of recommended sites' icons, named by md5 of the icon url.
 */
public class LogoIconCache {

    public static String getCacheDir() {
        File dir = new File(ForEverApp.getAppContext().getCacheDir(), "logoicon");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getDiskCachePath(String md5) {
        return getCacheDir() + md5;
    }
}

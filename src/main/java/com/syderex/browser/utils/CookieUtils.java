/*
 * Wipes all cookies held by the WebView cookie store, creating the legacy CookieSyncManager for
 * the given context before fetching the CookieManager.
 */
package com.syderex.browser.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * Cookie 相关工具方法
 */
public class CookieUtils {

    /**
     * 清除所有 Cookie
     */
    public static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager manager = CookieManager.getInstance();
        manager.removeAllCookie();
    }
}

/*
 * Gives one access point for the app version string and reads it from SysUtils.getVersionName on
 * every call.
 */
package com.syderex.browser.config;

import com.syderex.browser.utils.SysUtils;

/**
 * Version of the running app, as sent to the servers.
 */
public class AppVersion {
    public static String getVersion() {
        return SysUtils.getVersionName();
    }
}

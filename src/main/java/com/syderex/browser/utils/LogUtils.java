/*
 * Static wrappers over android.util.Log: several alias names forward to the debug, info and error
 * methods, a null or empty tag falls back to "ForEver", and a null message is logged as the text
 * "null" instead of failing.
 */
package com.syderex.browser.utils;

import android.util.Log;

/**
 * Log output of the app.
 */
public class LogUtils {
    private static final String TAG = "ForEver";

    public static void v(String tag, String msg) {
        Log.v(tag(tag), String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void print(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    public static void error(Throwable t) {
        // Logs under the fixed tag, with the throwable's own text as the message and its stack
        // trace attached.
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void logError(Throwable t) {
        error(t);
    }

    public static void logException(Throwable t) {
        error(t);
    }

    private static String tag(String tag) {
        return tag == null || tag.isEmpty() ? TAG : tag;
    }
}

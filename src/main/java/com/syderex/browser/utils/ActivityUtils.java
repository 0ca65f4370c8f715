/*
 * Two static checks against system services: whether a network is connected now, and whether this
 * app's main process is in the foreground. A missing service or list gives false.
 */
package com.syderex.browser.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

/**
 * State of the app and of the network.
 */
public class ActivityUtils {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Requires the active network to be connected, not merely connecting; no active network
        // gives false.
        return info != null && info.isConnected();
    }

    /** True while one of this app's screens is in front. */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            // Only the process named exactly like the package counts, so a secondary process such
            // as "pkg:remote" never matches. Only IMPORTANCE_FOREGROUND counts, not the visible or
            // service levels.
            if (p.processName.equals(context.getPackageName())
                    && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}

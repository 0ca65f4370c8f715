/*
 * Collects device and app facts as short strings, read from Build, Settings, PackageManager,
 * ActivityManager and StatFs, with missing values turned into empty text or zeros so callers can
 * join them without checks. It also pins launcher shortcuts to pages, sets the window's
 * full-screen flag and records it in AppConfig, converts system brightness for a window, and ends
 * the process; nothing here keeps state of its own.
 */
package com.syderex.browser.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.activity.SplashActivity;
import com.syderex.browser.config.AppConfig;

import java.io.File;
import java.util.List;

/**
 * Device and app facts (sent with server requests), window flags, launcher shortcuts, exit.
 */
public class SysUtils {

    /**
     * Asks the launcher to pin a shortcut that opens url in this browser. A null icon gives the
     * default shortcut icon.
     */
    public static boolean shareUrl(Context context, String url, String title, Bitmap icon) {
        // Returns false without building anything when there is no url or the launcher cannot pin
        // shortcuts.
        if (url == null || url.isEmpty() || !ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // setClass makes the intent explicit, so the shortcut always opens SplashActivity with the
        // url as data instead of offering every app that views links.
        intent.setClass(context, SplashActivity.class);
        String label = title == null || title.isEmpty() ? url : title;
        IconCompat iconCompat = icon != null ? IconCompat.createWithBitmap(icon)
                : IconCompat.createWithResource(context, R.drawable.shortcut_icon);
        // The id comes from the url's hashCode, so pinning the same url twice produces the same
        // id, "url_" followed by that number.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "url_" + url.hashCode())
                .setShortLabel(label)
                .setIcon(iconCompat)
                .setIntent(intent)
                .build();
        // The null IntentSender means the app gets no callback after the user accepts the pin; the
        // boolean only reports whether the request went out.
        return ShortcutManagerCompat.requestPinShortcut(context, info, null);
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        AppConfig.fullScreen = fullScreen;
    }

    /** The system screen brightness as a window brightness (0..1). */
    public static float getBrightness(Activity activity) {
        try {
            int value = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            // The setting ranges 0..255 while a window wants 0..1, e.g. 128 becomes 128/255, about
            // 0.50.
            return value / 255f;
        } catch (Settings.SettingNotFoundException e) {
            // BRIGHTNESS_OVERRIDE_NONE is negative, telling a window to follow the system
            // brightness instead of a value of its own.
            return WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }
    }

    public static String getVersionName() {
        Context context = ForEverApp.getAppContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getChannelId() {
        return String.valueOf(AppConfig.channel);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /** A stable id of this device for this app. */
    public static String getMid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is unavailable the build fingerprint is used instead; either string goes
        // through SecurityUtil.getMD5 before it is returned.
        return SecurityUtil.getMD5(id == null ? Build.FINGERPRINT : id);
    }

    /** The processor's instruction sets and core count. */
    public static String getCpuInfo() {
        // Example: ABIs arm64-v8a and armeabi-v7a on 8 cores give "arm64-v8a/armeabi-v7a,8".
        return String.join("/", Build.SUPPORTED_ABIS) + "," + Runtime.getRuntime().availableProcessors();
    }

    /** Total memory in MB. */
    public static String getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Integer division truncates: 3,900,000,000 bytes is 3719.3 MB and returns "3719".
        return String.valueOf(info.totalMem / (1024 * 1024));
    }

    /** Total and free external storage in MB, "total,free". */
    public static String getSdCardInfo() {
        File root = Environment.getExternalStorageDirectory();
        if (root == null || !root.exists()) {
            // A missing directory reports zero total and zero free in the same format.
            return "0,0";
        }
        StatFs fs = new StatFs(root.getPath());
        // Both figures are whole MB, e.g. 64 GiB total with 10.5 GiB free gives "65536,10752".
        return fs.getTotalBytes() / (1024 * 1024) + "," + fs.getAvailableBytes() / (1024 * 1024);
    }

    public static String getScreenInfo() {
        DisplayMetrics dm = ForEverApp.getAppContext().getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /** Number of installed apps that open web pages. */
    public static String getBrowserInfo(Context context) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0);
        return String.valueOf(list.size());
    }

    /** Package of the app that opens web pages by default, "" when the user has not chosen. */
    public static String getDefaultBrowserInfo(Context context) {
        ResolveInfo info = context.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), PackageManager.MATCH_DEFAULT_ONLY);
        // With no default chosen, the resolve returns the system chooser, whose package is
        // "android", so that case is reported as "" too.
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return "";
        }
        return info.activityInfo.packageName;
    }

    /** The app store that installed this app, "" when unknown. */
    public static String getMarketInfo(Context context) {
        // Null, for instance when the app was installed outside a store, becomes "".
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    /** "1" on a device with su (rooted), else "0". */
    public static String getSafeInfo(Context context) {
        // Only checks whether a file named su exists in these three folders; nothing is run.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(dir + "su").exists()) {
                return "1";
            }
        }
        return "0";
    }

    /** Ends the process. */
    public static void forceExit() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}

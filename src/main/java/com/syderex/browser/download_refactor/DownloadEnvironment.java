/*
 * Gives the download code static access to the application context, the platform SDK level and the
 * two storage folders it uses.
 */
package com.syderex.browser.download_refactor;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.download_refactor.util.StorageUtils;

import java.io.File;

public class DownloadEnvironment {

    /**
     * 19 is the API level of Android KitKat, for comparison with getSdkVersion().
     */
    public static final int KITKAT_SDK_VERSION = 19;

    /**
     * Returns the application context of the app instance, while getAppContext below returns the
     * app object itself.
     */
    public static Context getApplicationContext() {
        return ForEverApp.getInstance().getApplicationContext();
    }

    /**
     * The public Downloads folder on shared external storage.
     */
    public static String getDownloadDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    /**
     * Unlike getDownloadDirectory, the Downloads subfolder here sits under the root returned by
     * StorageUtils, so the two paths can differ.
     */
    public static String getDownloadCacheDirectory() {
        File root = StorageUtils.getStorageRoot(getApplicationContext());
        return new File(root, Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static Context getAppContext() {
        return ForEverApp.getInstance();
    }
}

/*
 * Picks a folder for downloads and measures free space, both by asking whether external storage is
 * mounted right now; each method checks on its own, so the answer can change between two calls.
 */
package com.syderex.browser.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Where downloads go, and how much room is left there.
 */
public class StorageUtils {
    /** The shared external storage when mounted, else the app's own files folder. */
    public static File getStorageRoot(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        return context.getFilesDir();
    }

    /** Free bytes on the external storage (on the data partition when none is mounted). */
    public static long getAvailableSpace() {
        // The fallback is Environment.getDataDirectory(), not the app's files folder as in
        // getStorageRoot, which is why no Context is needed here.
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        return new StatFs(root.getPath()).getAvailableBytes();
    }
}

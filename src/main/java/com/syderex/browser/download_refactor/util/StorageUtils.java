/*
 * Chooses where the app's private files go, so callers still get a folder when external storage is
 * not available.
 */
package com.syderex.browser.download_refactor.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {
    /** The app's external files dir, or its internal files dir when there is no external storage. */
    public static File getStorageRoot(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }
}

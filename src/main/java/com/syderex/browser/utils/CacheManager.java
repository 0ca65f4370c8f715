/*
 * Stores strings on disk under the cache folder, one file per key named by the key's MD5 digest; a
 * single process-wide instance serialises all reads and writes on its own lock.
 */
package com.syderex.browser.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A disk cache of strings by key (one file per key in the app's cache folder).
 */
public class CacheManager {
    private static CacheManager instance;
    private final File dir;

    private CacheManager(Context context) {
        dir = new File(context.getCacheDir(), "strings");
        dir.mkdirs();
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton never holds on to an activity;
            // later calls reuse the first instance whatever context they pass.
            instance = new CacheManager(context.getApplicationContext());
        }
        return instance;
    }

    private File file(String key) {
        // Hashing turns any key, even one with slashes, into a 32-digit hex name that is valid as
        // a file name.
        return new File(dir, SecurityUtil.getMD5(key));
    }

    public synchronized void put(String key, String value) {
        // Opening the stream truncates the file, so a put replaces the old value; a write failure
        // is only logged.
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.error(e);
        }
    }

    /** The stored text, or null when there is none. */
    public synchronized String getAsString(String key) {
        File f = file(key);
        if (!f.isFile()) {
            return null;
        }
        try {
            return FileUtils.readText(f, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public String getString(String key) {
        return getAsString(key);
    }
}

/*
 * Static access to one private SharedPreferences file named "settings". Getters read straight from
 * it, setters all write into one shared editor, and nothing they set is saved or readable through
 * the getters until commit or apply runs.
 */
package com.syderex.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.syderex.browser.ForEverApp;

/**
 * The app's settings file. put* calls gather in one pending editor until commit() or apply()
 * writes them.
 */
public class ConfigWrapper {
    private static final String PREFS_NAME = "settings";
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    /** The file of the running application; a pending editor of another one is dropped. */
    private static synchronized SharedPreferences prefs() {
        SharedPreferences current = ForEverApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An identity change of the preferences object resets the editor, so puts never go to an
        // editor of a stale file.
        if (current != prefs) {
            prefs = current;
            editor = null;
        }
        return prefs;
    }

    /**
     * Created lazily on the first put and then reused, so puts from any caller pile up until the
     * next commit or apply writes them all together.
     */
    private static synchronized SharedPreferences.Editor editor() {
        prefs();
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putInt(String key, int value) {
        editor().putInt(key, value);
    }

    public static void putLong(String key, long value) {
        editor().putLong(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        editor().putBoolean(key, value);
    }

    public static void putString(String key, String value) {
        editor().putString(key, value);
    }

    /**
     * Writes synchronously and reports success, while apply queues the write and returns at once.
     * Either way the editor stays and collects the next batch.
     */
    public static synchronized boolean commit() {
        return editor().commit();
    }

    public static synchronized void apply() {
        editor().apply();
    }
}

/*
 * Declares the exit paths that callers invoke; each takes the activity to act on, and exit also
 * receives the ConfigManager.
 */
package com.syderex.browser.callback;

import android.app.Activity;

import com.syderex.browser.manager.ConfigManager;

/**
 * Leaving the browser: exit, clear the browsing data, or handle the user's request to exit.
 */
public interface ExitController {
    void exit(ConfigManager configManager, Activity activity);
    void clearBrowsingData(Activity activity);
    void requestExit(Activity activity);
}

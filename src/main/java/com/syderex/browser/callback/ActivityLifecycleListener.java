package com.syderex.browser.callback;

import android.app.Activity;

import com.syderex.browser.manager.ConfigManager;

/**
 * Activity lifecycle hooks. onAttach also receives the ConfigManager.
 */
public interface ActivityLifecycleListener {
    void onAttach(ConfigManager configManager, Activity activity);
    void onCreate(Activity activity);
    void onDestroy(Activity activity);
}

/*
 * Declares three setting callbacks, each with a string id and a typed value.
 */
package com.syderex.browser.callback;

public interface SettingsListener {
    void onIntSetting(String id, int parameter);
    void onStringSetting(String id, String parameter);
    void onBooleanSetting(String id, boolean parameter);
}

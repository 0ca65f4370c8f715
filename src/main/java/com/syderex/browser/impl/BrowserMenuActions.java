/*
 * Carries out the browser's menu commands for one Activity: some start other screens, some change
 * display preferences held by the app-wide preferences object, and the rest clear data, share the
 * current tab or run the exit path. The class keeps only the Activity and the callback given to
 * its constructor. ConfigManager, TabViewManager and the preferences are looked up through
 * singletons on each call, so the methods need no particular call order.
 */
package com.syderex.browser.impl;

import android.app.Activity;
import android.content.Intent;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.bookmark.BookmarkActivity;
import com.syderex.browser.callback.ActionCallback;
import com.syderex.browser.callback.ExitController;
import com.syderex.browser.callback.BrowserTabState;
import com.syderex.browser.download.DownloadActivity;
import com.syderex.browser.handler.SimpleDownloadManager;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.setting.AdBlockSettingActivity;
import com.syderex.browser.setting.SettingActivity;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.utils.ShareUtils;

/**
 * 该类实现了BrowserTabState接口，提供了一系列的状态切换方法，用于控制浏览器的状态。
 * 其中包括清除缓存、分享网页、切换隐私模式、切换黑夜模式、显示清除数据对话框、设置文本放大倍数、打开下载页面等方法。
 */
public class BrowserMenuActions implements BrowserTabState {
    private Activity activity;
    private ActionCallback callback;
    /**
     * 构造函数，初始化Activity和ActionCallback。
     *
     * @param activity Activity实例
     * @param callback ActionCallback实例
     */
    public BrowserMenuActions(Activity activity, ActionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void clearCache() {
        // The callback's onAction runs only after clearAll returns. The Activity is used as the
        // Context.
        SimpleDownloadManager.getInstance().clearAll(activity);
        callback.onAction();
    }

    @Override // 意味着这是一个重写（覆盖）父类或接口方式的方法
    public void openDownloads() {
        // The wifi-only setting is read at the moment of the call and handed to DownloadActivity
        // in the key_only_wifi_download extra.
        boolean onlyWifiDownload = ConfigManager.getInstance().isOnlyWifiDownload();
        Intent intent = new Intent(activity, DownloadActivity.class);
        intent.putExtra("key_only_wifi_download", onlyWifiDownload);
        activity.startActivity(intent);
        // Called right after startActivity so that the slide-in and slide-out animations apply to
        // this launch.
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    public void setEyeMode(int mode) {
        // The mode int is passed through unchanged, with no range check here.
        ForEverApp.getInstance().getPreferences().setEyeModeAsync(mode);
    }

    @Override
    public void togglePrivacyMode() {
        // Read, negate, write: two calls in a row restore the original value.
        boolean privacyMode = !ForEverApp.getInstance().getPreferences().isPrivacyMode();
        ForEverApp.getInstance().getPreferences().setPrivacyModeFlag(privacyMode);
    }

    @Override
    public void toggleNightMode() {
        // The stored value is the negation of the current one.
        boolean nightMode = ForEverApp.getInstance().getPreferences().isNightMode();
        // The logged value is the one from before the toggle.
        LogUtils.log("mConfig", nightMode + "");
        ForEverApp.getInstance().getPreferences().setNightModeAsync(!nightMode);
    }

    @Override
    public void setNoImageMode(int mode) {
        ForEverApp.getInstance().getPreferences().setImgModeAsync(mode);

    }

    @Override
    public void showClearDataDialog() {
        ConfigManager configManager = ConfigManager.getInstance();
        // A new ExitHandler is made on each call, and nothing of it is kept afterwards.
        ExitController listener = new ExitHandler();
        // The data is cleared only when exit-clear is enabled. The exit always happens.
        if (configManager.isExitClear())
            listener.clearBrowsingData(activity);
        listener.exit(configManager, activity);
    }

    @Override
    public void shareCurrentPage() {
        // Title and URL are both read from TabViewManager at the moment of the call, so they
        // describe whichever tab is current then.
        ShareUtils.shareText(activity, TabViewManager.getInstance().getCurrentTitle(), TabViewManager.getInstance().getCurrentUrl());
    }

    @Override
    public void openAdBlockSettings() {
        Intent intent = new Intent(activity, AdBlockSettingActivity.class);
        // Unlike the bookmarks and settings screens, this launch sets no custom transition.
        activity.startActivity(intent);
    }

    @Override
    public void openBookmarks() {
        Intent intent = new Intent(activity, BookmarkActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    public void openSettings() {
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    public void refreshEyeMode() {

    }
}

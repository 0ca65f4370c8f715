/*
 * Gathers the browser menu's commands in one interface, so the pages, panels and sheets that issue
 * them need no reference to the class that carries them out.
 */
package com.syderex.browser.callback;

/**
 * Browser menu commands: the menu pages, the eye-colour panel and the no-image sheet call these,
 * and BrowserMenuActions carries them out.
 */
public interface BrowserTabState {
    void clearCache();
    void openDownloads();
    void setEyeMode(int mode);
    void refreshEyeMode();
    void togglePrivacyMode();
    void toggleNightMode();
    void setNoImageMode(int mode);
    void showClearDataDialog();
    void shareCurrentPage();
    void openAdBlockSettings();
    void openBookmarks();
    void openSettings();
}

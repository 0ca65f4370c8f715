package com.syderex.browser.callback;

/**
 * A tab's page event: the page's url, the tab's id and whether the page has finished loading.
 */
public interface TabEventListener {
    void onTabEvent(String url, int tabId, boolean finished);
}

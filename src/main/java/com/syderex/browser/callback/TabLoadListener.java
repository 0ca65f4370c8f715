package com.syderex.browser.callback;

import com.syderex.browser.tabview.Tab;

import java.util.Map;

/**
 * Tab load request carrying the tab, the url and the request headers.
 */
public interface TabLoadListener {
    void onTabLoad(Tab tab, String url, Map<String, String> headers);
}

package com.syderex.browser.callback;

import com.syderex.browser.tabview.Tab;

import java.util.Map;

/**
 * Tab load request carrying the tab, the url and a params map.
 */
public interface TabLoadListener {
    void onTabLoad(Tab inTab,String url,Map<String, String> params);
}

/*
 * Loads a URL into a tab on the UI thread, first giving a home-page tab that has no search box one
 * built from the configured search engine.
 */
package com.syderex.browser.impl;

import com.syderex.browser.callback.TabLoadListener;
import com.syderex.browser.constants.BrowserSearchBox;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.search.SearchEngineManager;
import com.syderex.browser.searchengine.bean.SearchEngineVo;
import com.syderex.browser.tabview.Tab;

import java.util.Map;

public class TabUrlLoader implements TabLoadListener {
    @Override
    public void onTabLoad(final Tab tab, final String url, final Map<String, String> header) {
        ThreadManager.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                if (tab.isHomePage()) {
                    if (!tab.hasSearchBox()) {
                        int engine = ConfigManager.getInstance().getSearchEngine();
                        SearchEngineVo vo = null;
                        // The configured engine is used as a list index; any lookup failure, such
                        // as an index outside the list, leaves vo null, and the box is built with
                        // an empty name and URL but the same index.
                        try {
                            vo = SearchEngineManager.getInstance().getEngineList().get(engine);
                        } catch (Exception e) {
                        }
                        BrowserSearchBox browserSearchBox = new BrowserSearchBox(engine,
                                vo == null ? "" : vo.getEngineName(), vo == null ? "" : vo.getUrl(), 0);
                        tab.setSearchBox(browserSearchBox);
                    }
                }
                // Every tab, home page or not, gets the shared tab listener before loading with
                // the given headers.
                tab.setTabListener(TabViewManager.getInstance().getTabListener());
                tab.loadUrl(url, header);
            }
        });
    }
}

/*
 * Abstract base for a tab, holding what every tab shares: a fixed id, an optional search box and
 * the PageInfo of the current page. Loading, navigation, title, URL and screenshot are left to
 * subclasses such as TabView, which also write pageInfo as pages load.
 */
package com.syderex.browser.tabview;

import android.graphics.Bitmap;

import com.syderex.browser.callback.TabEventListener;
import com.syderex.browser.constants.BrowserSearchBox;

import java.util.Map;

/**
 * One browser tab as the rest of the program sees it: either its home page or a web page, with
 * the page's history, title and URL.
 */
public abstract class Tab {

    /**
     * What the current page was opened from: the source recorded with it in history
     * (TabViewManager.SRC_LINK or SRC_ADDRESS).
     */
    public static class PageInfo {
        /**
         * Package-private, so only code in this package, such as TabView.loadUrl, sets it; other
         * code reads it through getSource.
         */
        int source;

        public int getSource() {
            return source;
        }
    }

    private final int id;
    /**
     * Only its presence is used here, through hasSearchBox; null means the tab has none.
     */
    private BrowserSearchBox searchBox;
    protected final PageInfo pageInfo = new PageInfo();

    protected Tab(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean hasSearchBox() {
        return searchBox != null;
    }

    public void setSearchBox(BrowserSearchBox searchBox) {
        this.searchBox = searchBox;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public abstract boolean isHomePage();

    public abstract void setTabListener(TabEventListener listener);

    public abstract void loadUrl(String url, Map<String, String> headers);

    public abstract void loadUrl(String url, int source);

    public abstract void reload();

    public abstract void stopLoading();

    public abstract boolean canGoForward();

    public abstract String getTitle();

    public abstract String getUrl();

    public abstract Bitmap getScreenshot();
}

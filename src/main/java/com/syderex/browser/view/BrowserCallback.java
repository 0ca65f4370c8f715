package com.syderex.browser.view;

/**
 * Reports a browser view's prepare, finish, refresh and URL-change events.
 */
public interface BrowserCallback {
    public void onPrepare();
    public void onFinish();
    public void onRefresh();
    public void onUrlChanged(String curUrl);
    
}

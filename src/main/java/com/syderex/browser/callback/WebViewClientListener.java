/*
 * Declares the page events and hooks a web client reports to the browser, and the settings it
 * takes: tab listeners, a manager and content blocking. Its page event methods carry the WebView
 * together with a url, and some also carry a tab id and a restore state. Both onPageStarted and
 * onPageFinished come in two overloads. The fuller forms carry the tab id, and onPageFinished's
 * also the restore state.
 */
package com.syderex.browser.callback;

import android.webkit.HttpAuthHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.syderex.browser.manager.ManagerBridge;

public interface WebViewClientListener {

    void setTabListener(TabEventListener tabEventListener);

    void setTabListenerOnce(TabEventListener tabEventListener);

    void setBlockingEnabled(boolean isBlockingEnabled);

    /**
     * Search results go to the WebView.FindListener passed in, not to a return value.
     */
    void findAll(String text, WebView.FindListener findListener);

    WebBackForwardList getBackForwardList();

    /**
     * The request is given as a url string. A WebResourceResponse is returned in the request's
     * place.
     */
    WebResourceResponse shouldInterceptRequest(WebView webView, String url);

    boolean shouldOverrideUrl(WebView webView, String url);

    void onPageStarted(WebView view, String url);

    void setManager(ManagerBridge manager);

    /**
     * Reports a history update with whether it was a reload, the restore state and the tab id.
     */
    void onHistoryUpdated(WebView webView, String url, boolean isReload, int restoreState, int tabId);

    void onHttpAuth(WebView view, HttpAuthHandler handler,
                    String host, String realm);

    void onReceivedError(WebView view, int error, String description, String failingUrl);

    void onPageProgress(int progress);

    void onPageFinished(WebView webView, String url, int tabId, int restoreState);

    void onPageFinished(String finishedUrl);

    void onPageReset();

    void onPageStarted(WebView webView, String url, int tabId);



}

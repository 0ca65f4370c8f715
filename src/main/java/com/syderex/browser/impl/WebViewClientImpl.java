/*
 * Turns one tab's WebView callbacks into tab events and page fixes. Page starts and history
 * updates reach the tab listener as unfinished. A page finish injects ad-block element hiding and
 * the page's script fix, then reports finished. The last tab id and page url are kept so the
 * single-argument finish and the off-thread request check can use them, and a once-listener
 * receives only the next event.
 */
package com.syderex.browser.impl;

import android.text.TextUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.syderex.browser.adblock.AdBlockManager;
import com.syderex.browser.callback.TabEventListener;
import com.syderex.browser.callback.WebViewClientListener;
import com.syderex.browser.jsfix.WebpageJsFixManager;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.ManagerBridge;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.utils.LogUtils;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

/**
 * The tab-side handling of one tab's page events (ForeverWebViewClient forwards them here):
 * each start, history update and finish is reported to the tab listener as
 * onTabEvent(url, tabId, finished); requests are checked against the ad-block rules; URLs of
 * other apps go to the manager.
 */
public class WebViewClientImpl implements WebViewClientListener {
    private static final String TAG = "WebViewClientImpl";

    /**
     * The view that the single-argument calls act on: findAll, the back-forward list and
     * onPageFinished(String).
     */
    private final WebView webView;
    private TabEventListener tabListener;
    private TabEventListener onceListener;
    private ManagerBridge manager;
    private volatile boolean blockingEnabled;
    /** The page the requests come from, kept for the ad-block referer check off the UI thread. */
    private volatile String pageUrl;
    /**
     * Reset to 0 at a page start or reset, updated by onPageProgress, and forced to 100 at finish
     * before the script rules are matched.
     */
    private int progress;
    /** The tab these events belong to, as the client last reported it. */
    private int tabId = -1;

    public WebViewClientImpl(WebView webView) {
        this.webView = webView;
    }

    public static void evaluateJavascript(final WebView webView, final String script) {
        // Posted to the UI thread because a WebView may only be called on it; failures are logged,
        // not thrown to the caller.
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    webView.evaluateJavascript(script, null);
                } catch (Throwable e) {
                    LogUtils.error(TAG, "evaluateJavascript: " + e);
                }
            }
        });
    }

    private void notifyTab(String url, int tabId, boolean finished) {
        // Remembered so onPageFinished(String) can report under the last tab id; before any event
        // it is -1.
        this.tabId = tabId;
        if (tabListener != null) {
            tabListener.onTabEvent(url, tabId, finished);
        }
        if (onceListener != null) {
            // Cleared before the call, so the once-listener fires a single time, and one set from
            // inside the callback waits for the next event.
            TabEventListener once = onceListener;
            onceListener = null;
            once.onTabEvent(url, tabId, finished);
        }
    }

    @Override
    public void setTabListener(TabEventListener tabEventListener) {
        tabListener = tabEventListener;
    }

    @Override
    public void setTabListenerOnce(TabEventListener tabEventListener) {
        onceListener = tabEventListener;
    }

    @Override
    public void setBlockingEnabled(boolean isBlockingEnabled) {
        blockingEnabled = isBlockingEnabled;
    }

    @Override
    public void findAll(String text, WebView.FindListener findListener) {
        webView.setFindListener(findListener);
        webView.findAllAsync(text);
    }

    @Override
    public WebBackForwardList getBackForwardList() {
        return webView.copyBackForwardList();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The WebView calls this off the UI thread, which is why the fields read here are
        // volatile; after a reset pageUrl is null and the rule check gets null as the page.
        if (blockingEnabled && AdBlockManager.getInstance().shouldBlock(url, pageUrl)) {
            LogUtils.debug(TAG, "blocked: " + url);
            ConfigManager.getInstance().addAdBlocked(1, true);
            // An empty body replaces the blocked resource; returning null instead lets the WebView
            // load it normally.
            return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
        }
        return null;
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        // Without a manager, every URL is left to the WebView.
        return manager != null && manager.handleUrl(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        // This two-argument start only records state; the tab listener hears of a start through
        // the three-argument overload.
        pageUrl = url;
        progress = 0;
    }

    @Override
    public void setManager(ManagerBridge manager) {
        this.manager = manager;
    }

    /** doUpdateVisitedHistory: the back/forward list changed. */
    @Override
    public void onHistoryUpdated(WebView webView, String url, boolean isReload, int restoreState, int tabId) {
        notifyTab(url, tabId, false);
    }

    @Override
    public void onHttpAuth(WebView view, HttpAuthHandler handler, String host, String realm) {
        // There is no sign-in form for HTTP authentication: the request is refused.
        handler.cancel();
    }

    /** The client hands the arguments in WebViewClient's order: code, description, failing URL. */
    @Override
    public void onReceivedError(WebView view, int error, String description, String failingUrl) {
        LogUtils.error(TAG, "error " + error + " " + description + " at " + failingUrl);
    }

    @Override
    public void onPageProgress(int progress) {
        this.progress = progress;
    }

    /** onPageFinished of the WebView. */
    @Override
    public void onPageFinished(WebView webView, String url, int tabId, int restoreState) {
        progress = 100;
        pageUrl = url;
        // Element hiding for the page's domain, then the page's script fix.
        String css = blockingEnabled ? AdBlockManager.getInstance().getRule(url) : "";
        // With blocking off, css is an empty string and nothing is injected; JSONObject.quote
        // escapes quotes and line breaks, so the rules stay a single script string literal.
        if (!TextUtils.isEmpty(css)) {
            evaluateJavascript(webView, "(function(){var s=document.createElement('style');s.textContent="
                    + JSONObject.quote(css) + ";document.documentElement.appendChild(s);})();");
        }
        // Matched with progress already at 100, so rules tied to a finished load apply here.
        String script = WebpageJsFixManager.getInstance().matchRuleAt(url, progress);
        if (!TextUtils.isEmpty(script)) {
            evaluateJavascript(webView, script);
        }
        notifyTab(url, tabId, true);
    }

    @Override
    public void onPageFinished(String finishedUrl) {
        // Uses the stored view and the last tab id, with restoreState 0.
        onPageFinished(webView, finishedUrl, tabId, 0);
    }

    @Override
    public void onPageReset() {
        progress = 0;
        // There is no page until the next start or finish, so requests in between are checked
        // against a null page.
        pageUrl = null;
    }

    /** onPageStarted of the WebView. */
    @Override
    public void onPageStarted(WebView webView, String url, int tabId) {
        // Records the page first and reports unfinished second, so the new url is already set for
        // request checks when the listener runs.
        onPageStarted(webView, url);
        notifyTab(url, tabId, false);
    }
}

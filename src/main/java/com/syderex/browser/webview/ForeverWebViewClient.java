/*
 * Forwards page lifecycle, error, authentication and request events from a WebView to a
 * WebViewClientListener, adding the owning tab's id and restore state where the listener takes
 * them. After a page finishes, a tab with a nonzero restore state is told to restore itself.
 * Certificate errors are cancelled here and never reach the listener.
 */
package com.syderex.browser.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syderex.browser.callback.WebViewClientListener;
import com.syderex.browser.tabview.TabView;
import com.syderex.browser.utils.LogUtils;

public class ForeverWebViewClient extends WebViewClient {
    private static final String TAG = "ForeverWebViewClient";
    private WebViewClientListener navigationListener;
    private TabView tab;
    public ForeverWebViewClient(WebViewClientListener l, TabView tab) {
        navigationListener = l;
        this.tab = tab;
    }

    /**
     * Reports a finished URL through the listener's one-argument overload, with no WebView, tab id
     * or restore state.
     */
    public void notifyUrl(String url) {
        navigationListener.onPageFinished(url);
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        navigationListener.onHistoryUpdated(webView,url,isReload,tab.getRestoreState(), tab.getTabInfo().getId());
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        navigationListener.onPageFinished(webView,url, tab.getTabInfo().getId(),tab.getRestoreState());
        // Runs after the listener has seen the finish, so the listener gets the restore state as
        // it was before restoreState().
        if(tab.getRestoreState() != 0)
        {
            tab.restoreState();
        }
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        navigationListener.onPageStarted(view,url, tab.getTabInfo().getId());
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        navigationListener.onReceivedError(webView, errorCode,description,failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        navigationListener.onHttpAuth(view,handler,host, realm);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every certificate error cancels the load, and no listener callback runs.
        handler.cancel();
    }
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        LogUtils.debug(TAG, "shouldInterceptRequest:" + url);
        // A null response from the listener lets WebView load the URL itself.
        return navigationListener.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtils.debug(TAG, "shouldOverrideUrlLoading:url");
        // True means the listener handled the URL and the WebView does not load it.
        return navigationListener.shouldOverrideUrl(view, url);
    }
}

/*
 * Declares a web view's operations, most of them named after android.webkit.WebView's own: loading
 * urls, data and POST bodies, history, zoom, find, JavaScript interfaces, archives and the client,
 * chrome client and download listener it reports to. getWebView hands out the view itself for
 * placing in layouts, while the other calls go through this interface. isAlive, loadUrlWithHeaders
 * and evaluateCallbackJavascript have no WebView counterpart of that name.
 */
package com.syderex.browser.callback;

import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import java.util.Map;

public interface WebViewController {
    void loadData(String data, String mimeType, String encoding);
    boolean canGoForward();
    boolean isAlive();

    boolean dispatchKeyEvent(KeyEvent event);
    boolean onKeyDown(int keyCode, KeyEvent event);
    boolean onKeyUp(int keyCode, KeyEvent event);
    void setBackgroundColor(int color);

    void goBack();
    void clearFormData();
    void goForward();
    void clearHistory();
    void onPause();
    void onResume();
    void destroy();
    void stopLoading();
    void reload();
    void clearMatches();
    /**
     * Under WebSettings' convention the text zoom is a percentage, where 100 means normal size.
     */
    void setTextZoom(int textZoom);
    View getWebView();
    int getContentHeight();

    void clearView();

    /**
     * Following WebView's convention, the answer is delivered into response rather than returned.
     */
    void documentHasImages(Message response);

    void evaluateCallbackJavascript(String callback, String argument);

    /**
     * Exposes object to the page's JavaScript under name; removeJavascriptInterface takes that
     * same name to undo it.
     */
    void addJavascriptInterface(Object object, String name);

    void setWebViewClient(WebViewClient client);

    void setWebChromeClient(WebChromeClient client);

    void setDownloadListener(DownloadListener listener);
    /**
     * Following WebView, passing false clears only the in-memory cache and keeps the disk files.
     */
    void clearCache(boolean includeDiskFiles);
    /**
     * As in WebView, zoomOut and zoomIn return whether the zoom actually changed.
     */
    boolean zoomOut();
    boolean zoomIn();
    boolean canGoBack();
    /**
     * Following WebView, a negative steps count means back and a positive one forward, so -2 asks
     * about two entries back.
     */
    boolean canGoBackOrForward(int steps);
    void removeJavascriptInterface(String name);

    WebSettings getSettings();
    /**
     * Returns its result as a String directly. saveWebArchive below delivers its result through
     * the ValueCallback instead.
     */
    String findAddress(String address);

    /**
     * Following WebView, when autoname is true basename is taken as a directory and the file name
     * is chosen; the saved path, or null on failure, arrives through callback.
     */
    void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback);

    /**
     * Returns a snapshot of the history. goBackOrForward moves by steps under the same sign
     * convention as canGoBackOrForward.
     */
    WebBackForwardList copyBackForwardList();
    /**
     * The matches are reported to the WebView's FindListener.
     */
    void findAllAsync(String find);
    String getOriginalUrl();

    String getTitle();

    void saveWebArchive(String filename);
    void goBackOrForward(int steps);
    String getUrl();
    void loadUrl(String uri);

    void loadUrlWithHeaders(String uri, Map<String, String> headers);

    /**
     * In WebView's convention baseUrl resolves the data's relative links and historyUrl becomes
     * the entry shown in history.
     */
    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);
    /**
     * Returns the current zoom scale factor, where 1.0 means no zoom.
     */
    float getScale();

    /**
     * Sends the given bytes to url as a POST request.
     */
    void postUrl(String url, byte[] postData);
}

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

/**
 * WebView-style operations behind an interface, so callers do not depend on a concrete view.
 */
public interface WebViewController {
    void postData(String url, String data, String referrer);
    boolean isLoading();
    boolean isPaused();

    /**
     * Following the Android key-event convention, a true return means the event was consumed.
     */
    boolean dispatchKeyEvent(KeyEvent event);
    boolean onKeyDown(int keyCode, KeyEvent event);
    boolean onKeyUp(int keyCode, KeyEvent event);
    void setOverScrollMode2(int mode);

    void goBack();
    void reload();
    void goForward();
    void stopLoading();
    void onPause();
    void onResume();
    void destroy();
    void clearCache();
    void pauseTimers();
    void resumeTimers();
    void setScrollbarStyle(int inWebView);
    View getWebView();
    int getProgress();

    void clearHistory();

    /**
     * Following WebView's convention, the focused link's details are delivered into hrefMsg rather
     * than returned.
     */
    void requestFocusNodeHref(Message hrefMsg);

    void addJavascriptPair(String first,String second);

    void addJavascriptInterface(Object object, String name);

    void setWebViewClient(WebViewClient client);

    void setWebChromeClient(WebChromeClient client);

    void setDownloadListener(DownloadListener listener);
    void setJavaScriptEnabled2(boolean _flag);
    boolean canGoForward();
    boolean canGoBack();
    boolean canZoomIn();
    boolean zoomBy(int zoomFactor);
    void setUserAgent(String ua);

    WebSettings getSettings();
    /**
     * Returns its result as a String directly. evaluateJavascript below delivers its result
     * through the ValueCallback instead.
     */
    String evaluateScript(String script);

    void evaluateJavascript(String script, boolean flag, ValueCallback<String> result);

    WebBackForwardList copyBackForwardList();
    /**
     * setOriginalUrl and getOriginalUrl form a pair, separate from getUrl.
     */
    void setOriginalUrl(String url);
    String getOriginalUrl();

    String getTitle();

    void setTitleText(String title);
    void setProgressVisibility(int progress);
    String getUrl();
    void loadUrl(String uri);

    /**
     * The headers map supplies extra request headers for this load only.
     */
    void loadUrlWithHeaders(String uri, Map<String, String> headers);

    void onDownloadRequest(String url, String userAgent, String contentDisposition, String mimetype, String cookie);
    float getScale();

    /**
     * Stores the given bytes under filename.
     */
    void saveBytes(String filename, byte[] zip);
}

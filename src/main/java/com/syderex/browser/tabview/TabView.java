/*
 * Wraps one BrowserWebView as a tab that can also stand for its home page without losing the
 * loaded page. The constructor wires the web view's clients: page events go through
 * WebViewClientImpl, progress and titles reach the UiListener, video and file picking are passed
 * to the UI, and downloads go to DownloadStartChecker. The homePage flag is the state every
 * navigation method reads. Loading a URL clears it, and going back past the first page sets it.
 * While it is set the tab reports no URL and the home title, yet the web view still holds the
 * page, so canGoForward and goForward can return to it.
 */
package com.syderex.browser.tabview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.syderex.browser.R;
import com.syderex.browser.callback.GestureListener;
import com.syderex.browser.callback.LoadListener;
import com.syderex.browser.callback.TabEventListener;
import com.syderex.browser.callback.WebViewController;
import com.syderex.browser.download_refactor.DownloadRequest;
import com.syderex.browser.download_refactor.DownloadStartChecker;
import com.syderex.browser.history.HistoryManager;
import com.syderex.browser.impl.WebViewClientImpl;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.webview.BrowserWebView;
import com.syderex.browser.webview.ForeverWebViewClient;

import java.util.Map;

/**
 * A web tab: a BrowserWebView with its clients. While the tab shows its home page the web view
 * keeps the page history, so forward returns to the page.
 */
public class TabView extends Tab {
    private final Context context;
    private final BrowserWebView webView;
    private final WebViewClientImpl clientListener;
    private final TabViewManager.TabInfo tabInfo;
    /**
     * True until the first loadUrl, so a new tab starts on its home page.
     */
    private boolean homePage = true;
    /**
     * Last title the page reported; loadUrl clears it so a new page never shows the previous
     * page's title.
     */
    private String title;
    /** A scroll position to go back to once the page has loaded again (0: none). */
    private int restoreScrollY;

    public TabView(Context context, int id, final TabViewManager.UiListener ui, GestureListener gesture, LoadListener load) {
        super(id);
        this.context = context;
        tabInfo = new TabViewManager.TabInfo(this);
        // The same UiListener fills three of the web view's listener slots.
        webView = new BrowserWebView(context, ui, ui, ui, gesture, load);
        WebView view = (WebView) webView.getWebView();
        clientListener = new WebViewClientImpl(view);
        clientListener.setManager(TabViewManager.getInstance());
        webView.setWebViewClient(new ForeverWebViewClient(clientListener, this));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress goes to the client wrapper first, then to the UI together with this
                // tab, so the UI can tell which tab it belongs to.
                clientListener.onPageProgress(newProgress);
                ui.onProgress(TabView.this, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String newTitle) {
                // Cached even while the home page shows, so getTitle can use it again after
                // goForward brings the page back.
                title = newTitle;
                // Nothing is recorded while the home page shows or in privacy mode; the source is
                // the one loadUrl(url, source) stored just before the load.
                if (!homePage && !ConfigManager.getInstance().isPrivacyMode()) {
                    // the recorded page takes its title, and the visit goes to the native history copy
                    HistoryManager.getInstance().addHistoryAndSync(getUrl(), newTitle, pageInfo.source);
                }
                ui.onReceivedTitle(TabView.this);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Under the WebChromeClient contract, true means the UI will answer callback with
                // the chosen files, or with null on cancel.
                return ui.onShowFileChooser(callback, params);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Fullscreen video is left entirely to the UI's video controller, which also
                // supplies the poster and loading view below.
                ui.getVideoController().showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                ui.getVideoController().hideCustomView();
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                return ui.getVideoController().getVideoPoster();
            }

            @Override
            public View getVideoLoadingProgressView() {
                return ui.getVideoController().getVideoView();
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only the MIME type goes into the request; the disposition, the length and this
                // tab's current page URL go to the checker, and start() runs it.
                DownloadRequest request = new DownloadRequest(url);
                request.setMimeType(mimetype);
                new DownloadStartChecker(TabView.this.context, request, url, null, contentDisposition,
                        contentLength, getUrl(), true).start();
            }
        });
        WebSettings settings = webView.getSettings();
        // JavaScript, DOM storage and wide-viewport zoom are set once here; applySettings changes
        // only the settings the user can alter.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * Applies the stored settings: user agent, image mode (0 images, 1 none, 2 only on wifi), font
     * size (-1 small, 0 middle, 1 big) and ad blocking.
     */
    public void applySettings(String userAgent) {
        ConfigManager config = ConfigManager.getInstance();
        WebSettings settings = webView.getSettings();
        // A null or empty user agent leaves the current one in place.
        if (userAgent != null && userAgent.length() > 0) {
            settings.setUserAgentString(userAgent);
        }
        int imgMode = config.getImgMode();
        // Example: mode 2 on mobile data gives false, so images are neither loaded automatically
        // nor fetched; mode 1 always gives false.
        boolean images = imgMode == 0 || (imgMode == 2 && isWifi());
        settings.setLoadsImagesAutomatically(images);
        settings.setBlockNetworkImage(!images);
        // Each font step is 15 percent: -1 gives 85, 0 gives 100 and 1 gives 115.
        webView.setTextZoom(100 + 15 * config.getFontSize());
        clientListener.setBlockingEnabled(config.isAdBlockEnabled());
    }

    private boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service or no active network counts as not wifi, so mode 2 then hides
        // images.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public TabViewManager.TabInfo getTabInfo() {
        return tabInfo;
    }

    public WebViewController getWebViewController() {
        return webView;
    }

    public View getView() {
        return webView.getWebView();
    }

    public WebViewClientImpl getClientListener() {
        return clientListener;
    }

    @Override
    public boolean isHomePage() {
        return homePage;
    }

    public void showHome() {
        homePage = true;
    }

    @Override
    public void setTabListener(TabEventListener listener) {
        clientListener.setTabListener(listener);
    }

    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        // Any load leaves the home page, whichever overload is used.
        homePage = false;
        title = null;
        if (headers == null) {
            webView.loadUrl(url);
        } else {
            webView.loadUrlWithHeaders(url, headers);
        }
    }

    @Override
    public void loadUrl(String url, int source) {
        // Stored before loading so that onReceivedTitle records the visit with this source.
        pageInfo.source = source;
        loadUrl(url, (Map<String, String>) null);
    }

    @Override
    public void reload() {
        webView.reload();
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }

    private boolean hasPage() {
        // A page counts as present when the web view has a non-empty URL, even while it is hidden
        // behind the home page.
        String url = webView.getUrl();
        return url != null && url.length() > 0;
    }

    @Override
    public boolean canGoForward() {
        if (homePage) {
            // On the home page, forward means returning to the hidden page, if there is one.
            return hasPage();
        }
        return webView.canGoForward();
    }

    /** A page can always go back: through its history, then to the home page. */
    public boolean canGoBack() {
        return !homePage;
    }

    public void goBack() {
        if (homePage) {
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // With no web history left, the step back lands on the home page; the web view keeps
            // its URL so forward can return to it.
            homePage = true;
        }
    }

    public void goForward() {
        if (homePage) {
            // Leaves the home page only when there is a page to return to; with none the flag
            // stays true.
            homePage = !hasPage();
        } else if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    @Override
    public String getTitle() {
        if (homePage) {
            return context.getString(R.string.tool_bar_home);
        }
        // Falls back from the cached title to the web view's title, then to the URL when both are
        // null or empty.
        String t = title != null ? title : webView.getTitle();
        return t == null || t.length() == 0 ? getUrl() : t;
    }

    @Override
    public String getUrl() {
        if (homePage) {
            // The home page and a null web URL both give "", so callers never get null here.
            return "";
        }
        String url = webView.getUrl();
        return url == null ? "" : url;
    }

    /** The page URL even while the home page is shown (what the tab list saves). */
    public String getPageUrl() {
        String url = webView.getUrl();
        return url == null ? "" : url;
    }

    @Override
    public Bitmap getScreenshot() {
        View view = webView.getWebView();
        // No screenshot for the home page or before layout, since createBitmap throws on a zero
        // size.
        if (homePage || view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public int getScrollY() {
        View view = webView.getWebView();
        // 0 when there is no view, the same value restoreScrollY uses for none.
        return view == null ? 0 : view.getScrollY();
    }

    public void setRestoreState(int scrollY) {
        restoreScrollY = scrollY;
    }

    public int getRestoreState() {
        return restoreScrollY;
    }

    public void restoreState() {
        // The stored position is reset after scrolling, so each saved position is applied only
        // once.
        webView.getWebView().scrollTo(0, restoreScrollY);
        restoreScrollY = 0;
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void destroy() {
        webView.destroy();
    }

    /** Forgets the page's history and cached files (used when browsing data is cleared). */
    public void clearData() {
        webView.clearCache(true);
        webView.clearHistory();
    }
}

/*
 * Panel that previews a page in a WebView built on demand. loadUrl creates and configures a new
 * WebView inside the container and starts loading. releaseWebView or the back button detaches and
 * destroys it, hides the panel and then the soft keyboard. While loading, page progress drives the
 * progress bar and each non-empty page title replaces the title bar text.
 */
package com.syderex.browser.homepage.customlogo;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syderex.browser.R;
import com.syderex.browser.common.ui.CommonTitleBar;
import com.syderex.browser.utils.ClickUtils;

import java.lang.reflect.Method;

public class PreviewView extends RelativeLayout implements View.OnClickListener {

    private CommonTitleBar titleBar;
    private RelativeLayout webContainer;
    private WebView webView;
    private ProgressBar progressBar;

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_preview, this);
        titleBar = findViewById(R.id.preview_title_bar);
        titleBar.setOnBackListener(this);
        webContainer = findViewById(R.id.preview_container);
        progressBar = findViewById(R.id.preview_progress);
        // Listening on itself makes the panel clickable, so taps on it do not reach views
        // underneath; onClick ignores them unless the id is the back button's.
        setOnClickListener(this);
    }

    /**
     * setPageCacheCapacity is looked up by reflection and called with 5; if the method is absent
     * or the call fails, the exception is swallowed and the settings stay as they were.
     */
    private void setPageCache(WebSettings settings) {
        try {
            Class noparams[] = {int.class};
            Method method = WebSettings.class.getMethod("setPageCacheCapacity", noparams);
            Object params[] = {5};
            method.invoke(settings, params);
        } catch (Exception e) {
            // ignore
        }
    }

    public void hideKeyboard() {
        // Posted to the view's message queue; the context must be an Activity, since it is cast to
        // one to find the focused view.
        post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm == null) {
                    return;
                }
                // With no focused view there is no window token to pass, so nothing is hidden.
                if (((Activity) getContext()).getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(((Activity) getContext()).getCurrentFocus()
                            .getWindowToken(), 0);
                }

            }
        });
    }

    /**
     * Ignored during a fast repeated click. The WebView is detached from its parent before
     * destroy, and loading and JavaScript are stopped first. With no WebView it only hides.
     */
    public void releaseWebView() {
        if (ClickUtils.isFastClick()) {
            return;
        }
        setVisibility(GONE);
        if (webView == null) {
            return;
        }
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.clearView();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        hideKeyboard();
    }

    public void loadUrl(String mUrl) {
        webView = new WebView(getContext());
        // -1 for both sizes is MATCH_PARENT, so the WebView fills the container.
        LayoutParams lp = new LayoutParams(-1,-1);
        webContainer.addView(webView,lp);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView follow links itself instead of handing them to
                // another app.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // Progress runs from 0 to 100; the bar is hidden at 100 and shown again for any
                // lower value, such as when a new page starts.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are skipped so the title bar keeps its last text.
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        // setRenderPriority is only tried below API 18 (JELLY_BEAN_MR2), and any exception from it
        // is ignored.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            } catch (Exception e) {
                // ignore
            }
        }
        // Wide viewport with zoom enabled but the on-screen zoom buttons hidden, so pinch zoom
        // works without the control overlay.
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        setPageCache(webSettings);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // LOAD_DEFAULT uses cached content when it is valid and the network otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.loadUrl(mUrl);
    }

    public void setTitleBarEnabled(boolean enabled) {
        titleBar.setState(enabled);
    }

    @Override
    public void onClick(View view) {
        // Same teardown as releaseWebView, but with no fast-click check.
        if (view.getId() == R.id.common_img_back) {
            setVisibility(GONE);
            if (webView == null) {
                return;
            }
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
            hideKeyboard();
        }
    }

    public void setTitle(String title) {
        titleBar.setTitle(title);
    }

}

/*
 * A lazily created singleton holding one full-screen video session at a time: init supplies the
 * Activity, showCustomView saves the orientation and covers the decor view with a black container
 * holding the WebView's view, and hideCustomView undoes each step in turn and tells the WebView.
 * release hides any video and drops the context.
 */
package com.syderex.browser.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Shows a page's HTML5 video in full screen: the WebView's custom view is laid over the whole
 * window and taken away again when the page or the user leaves full screen.
 */
public class VideoManager {
    private static VideoManager instance;

    private Context context;
    private View customView;
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private int originalOrientation;
    private Bitmap poster;

    public static synchronized VideoManager getInstance() {
        if (instance == null) {
            instance = new VideoManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public Bitmap getVideoPoster() {
        // Built once on first use and reused afterwards: a 1x1 black bitmap.
        if (poster == null) {
            poster = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            poster.eraseColor(Color.BLACK);
        }
        return poster;
    }

    public View getVideoView() {
        // A new ProgressBar on each call, created with the context from init.
        return new ProgressBar(context);
    }

    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (!(context instanceof Activity)) {
            // The WebView is told at once that the view is hidden, so it does not wait on a full
            // screen that was never shown.
            callback.onCustomViewHidden();
            return;
        }
        // Only one video is shown at a time: a second request is refused.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        Activity activity = (Activity) context;
        // Saved before switching to sensor rotation so hideCustomView can restore it.
        originalOrientation = activity.getRequestedOrientation();
        fullscreenContainer = new FrameLayout(activity);
        fullscreenContainer.setBackgroundColor(Color.BLACK);
        fullscreenContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(fullscreenContainer,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        customView = view;
        customViewCallback = callback;
    }

    public void hideCustomView() {
        if (customView == null) {
            return;
        }
        Activity activity = (Activity) context;
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(fullscreenContainer);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(originalOrientation);
        fullscreenContainer = null;
        customView = null;
        // The fields are cleared before the callback runs, so a hideCustomView call it triggers
        // returns at the null check.
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }

    public void release() {
        // Hiding first matters: hideCustomView casts context, which is gone after the next
        // statement.
        hideCustomView();
        context = null;
    }
}

package com.syderex.browser.view;

import android.app.Activity;
import android.view.View;

import com.syderex.browser.R;
import com.syderex.browser.callback.LoadListener;
import com.syderex.browser.callback.OverlayController;
import com.syderex.browser.callback.SettingsListener;
import com.syderex.browser.config.AppConfig;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.utils.DensityUtils;

/**
 * Manages the floating full-screen button that brings the bars back. buttonHidden records
 * whether the bars or the button is currently shown.
 */
public class FullScreenController implements View.OnClickListener, LoadListener, SettingsListener {
    private Activity activity;
    private static final int BUTTON_SIZE = 110;
    private FullScreenButton fullScreenButton;
    private boolean buttonHidden;
    private OverlayController topBar;
    private OverlayController bottomBar;
    private SearchPage searchPage;
    private boolean fullScreenEnabled;
    private View progressView;

    public FullScreenController(Activity activity) {
        this.activity = activity;
    }

    /**
     * After a page load in full-screen mode, brings the button back if the bars had hidden it.
     */
    @Override
    public void onLoad() {
        if (fullScreenEnabled && buttonHidden) {
            hideBars(true);
        }
    }

    /**
     * Only touches bars that are shown. The flag picks hideAnimated or hideInstantly for the top
     * bar only. The button is always made visible.
     */
    public void hideBars(boolean animateTopBar) {
        if (topBar.isBarShown()) {
            if (animateTopBar) {
                topBar.hideAnimated();
            } else {
                topBar.hideInstantly();
            }
        }
        if (bottomBar.isBarShown()) {
            bottomBar.hideAnimated();
        }
        fullScreenButton.setVisibility(View.VISIBLE);
        buttonHidden = false;
    }


    /**
     * Must run before any other method, since they all dereference the bars and the button set
     * here.
     */
    public void bindViews(OverlayController topBar, OverlayController bottomBar, SearchPage searchPage) {
        this.topBar = topBar;
        this.bottomBar = bottomBar;
        this.searchPage = searchPage;
        fullScreenButton = activity.findViewById(R.id.full_screen_btn);
        fullScreenButton.setOnClickListener(this);
        progressView = activity.findViewById(R.id.fullscreen_progress);
        fullScreenEnabled = ConfigManager.getInstance().isFullScreen();
        // Position is applied 100 ms later, 10 dp in from the bottom-right corner. BUTTON_SIZE is
        // in raw pixels. Example: width 1080 at density 3 gives x = 1080 - 110 - 30 = 940.
        ThreadManager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int x = AppConfig.screenWidth - BUTTON_SIZE - DensityUtils.dip2px(activity, 10);
                                int y = AppConfig.screenHeight - BUTTON_SIZE - DensityUtils.dip2px(activity, 10);
                                fullScreenButton.setPosition(x, y);
                                // Reads the flag when the runnable runs, so a settings change
                                // during the delay is honoured.
                                if (fullScreenEnabled) {
                                    fullScreenButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 100);
        // The hidden state is set at once, but an enabled button only becomes visible after the
        // delay.
        if (fullScreenEnabled) {
            buttonHidden = false;
        } else {
            fullScreenButton.setVisibility(View.GONE);
            buttonHidden = true;
        }
        // Pair with removeListener so the settings manager stops calling this controller.
        ConfigManager.getInstance().addListener(this);

    }

    public boolean isButtonHidden() {
        return buttonHidden;
    }

    public void removeListener() {
        ConfigManager.getInstance().removeListener(this);
    }

    public void refreshButtonPosition() {
        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                int x = AppConfig.screenWidth - BUTTON_SIZE - DensityUtils.dip2px(activity, 10);
                int y = AppConfig.screenHeight - BUTTON_SIZE - DensityUtils.dip2px(activity, 10);
                fullScreenButton.setPosition(x, y);
            }
        }, 100);
    }

    /**
     * Hides the button and shows the bars. The search page takes the bottom bar's place while a
     * search is in progress.
     */
    public void showBars(boolean animateTopBar) {
        if (animateTopBar) {
            topBar.show();
        } else {
            topBar.showInstantly();
        }
        if (searchPage.isSearching()) {
            searchPage.show();
        } else {
            bottomBar.show();
        }
        fullScreenButton.setVisibility(View.GONE);
        buttonHidden = true;
    }

    @Override
    public void onClick(View v) {
        showBars(true);
        // The progress view is hidden while the bars cover the page.
        progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBooleanSetting(String key, boolean value) {
        // Only this key is tracked. The new value changes no visibility right away; it takes
        // effect on the next onLoad or bindViews.
        if (key.equals("ENABLE_FULL_SCREEN")) {
            fullScreenEnabled = value;
        }
    }

    @Override
    public void onIntSetting(String key, int value) {

    }

    @Override
    public void onStringSetting(String key, String value) {

    }
}

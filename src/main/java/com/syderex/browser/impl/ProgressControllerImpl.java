/*
 * Drives the page progress display for the address bar. Progress and loading calls pick one bar
 * through activeBar, which also hides the other, so only one bar is ever visible. Reaching 100, or
 * loading turning false, ends the load: the owner shows the refresh button again and both bars are
 * hidden.
 */
package com.syderex.browser.impl;

import android.view.View;

import com.syderex.browser.callback.PanelListener;
import com.syderex.browser.common.ui.CommonProgressBar;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.view.AddressBarController;

/**
 * Shows a page's load progress on the address bar's progress bar (or, in full screen, on the thin
 * full-screen one) and swaps the refresh and stop buttons while a page loads.
 */
public class ProgressControllerImpl implements PanelListener {
    private final View addressBar;
    private final CommonProgressBar progressBar;
    private final CommonProgressBar fullscreenProgressBar;
    private final View refreshButton;
    private final View stopButton;
    private final AddressBarController owner;

    public ProgressControllerImpl(View addressBar, CommonProgressBar progressBar, CommonProgressBar fullscreenProgressBar,
                                  View refreshButton, View stopButton, AddressBarController owner) {
        this.addressBar = addressBar;
        this.progressBar = progressBar;
        this.fullscreenProgressBar = fullscreenProgressBar;
        this.refreshButton = refreshButton;
        this.stopButton = stopButton;
        this.owner = owner;
    }

    /**
     * Decided on every call, so entering or leaving full screen mid-load moves progress to the
     * other bar. Example: in full screen with the address bar hidden, progress 45 shows the thin
     * bar at 45 and hides the normal one.
     */
    private CommonProgressBar activeBar() {
        // The thin bar is used while the address bar is away in full-screen mode.
        if (ConfigManager.getInstance().isFullScreen() && !addressBar.isShown()) {
            progressBar.setVisibility(View.INVISIBLE);
            return fullscreenProgressBar;
        }
        fullscreenProgressBar.setVisibility(View.INVISIBLE);
        return progressBar;
    }

    @Override
    public void onProgress(int progress, boolean animate) {
        // 100 or more counts as finished rather than being drawn as a full bar.
        if (progress >= 100) {
            onLoadingChanged(progress, false);
            return;
        }
        CommonProgressBar bar = activeBar();
        bar.setVisibility(View.VISIBLE);
        bar.setProgress(progress);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
        fullscreenProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadingChanged(int progress, boolean loading) {
        if (loading) {
            owner.showStopButton();
            CommonProgressBar bar = activeBar();
            bar.setProgress(progress);
            bar.setVisibility(View.VISIBLE);
        } else {
            owner.showRefreshButton();
            hideProgress();
        }
    }

    @Override
    public void setProgressValue(int index, boolean flag, int value) {
        // Only value is used, and visibility is left unchanged.
        activeBar().setProgress(value);
    }
}

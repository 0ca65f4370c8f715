package com.syderex.browser.impl;

import com.syderex.browser.callback.PanelListener;
import com.syderex.browser.callback.ToggleListener;

/**
 * Progress and load changes go to the progress listener; the first toggle is ignored.
 */
public class DelegatingStateListener implements ToggleListener{

    private PanelListener delegate;

    /**
     * A null delegate throws on a progress or load change.
     */
    public DelegatingStateListener(PanelListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onProgressChanged(int progress, boolean animate) {
        delegate.onProgress(progress, animate);
    }

    @Override
    public void onFirstToggle(int state, boolean animate) {
    }

    @Override
    public void onLoadingChanged(int progress, boolean loading) {
        delegate.onLoadingChanged(progress, loading);
    }
}

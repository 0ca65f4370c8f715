package com.syderex.browser.impl;

import com.syderex.browser.callback.PanelListener;
import com.syderex.browser.callback.ToggleListener;

/**
 * The second toggle maps to onPanelShow, the third to onPanelChange, and the first is ignored.
 */
public class DelegatingStateListener implements ToggleListener{

    private PanelListener delegate;

    /**
     * A null delegate throws on the second or third toggle.
     */
    public DelegatingStateListener(PanelListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSecondToggle(int state, boolean animate) {
        delegate.onPanelShow(state, animate);
    }

    @Override
    public void onFirstToggle(int state, boolean animate) {
    }

    @Override
    public void onThirdToggle(int state, boolean animate) {
        delegate.onPanelChange(state, animate);
    }
}

package com.syderex.browser.callback;

/**
 * Panel callbacks keyed by panel index: show, hide, change and resize.
 */
public interface PanelListener {
    void onPanelShow(int index, boolean flag);
    void onPanelHide();
    void onPanelChange(int index,boolean on);
    void onPanelResize(int index,boolean flag,int value);

}

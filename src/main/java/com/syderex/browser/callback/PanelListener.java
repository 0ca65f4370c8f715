package com.syderex.browser.callback;

/**
 * A page's load progress on the progress bars: the progress, the start or end of a load, hiding
 * the bars, and setting a value.
 */
public interface PanelListener {
    void onProgress(int progress, boolean animate);
    void hideProgress();
    void onLoadingChanged(int progress, boolean loading);
    void setProgressValue(int index, boolean flag, int value);

}

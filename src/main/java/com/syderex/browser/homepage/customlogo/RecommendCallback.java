/*
 * Callback pair reporting that a list load completed or failed.
 */
package com.syderex.browser.homepage.customlogo;

public interface RecommendCallback {
    void complete();
    void onError();
}

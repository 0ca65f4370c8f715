package com.syderex.browser.callback;

/**
 * Opens what the search frame chose: a url, where it came from, and whether it was a search.
 */
public interface TabStateListener {
    void onUrlChosen(int source, String url, boolean fromSearch);
}

package com.syderex.browser.view;

/**
 * Find in page, as the search bar asks for it: the text changed, next match, previous match,
 * and the search closed.
 */
public interface BrowserCallback {
    public void onFindNext();
    public void onFindPrevious();
    public void onFindClosed();
    public void onFindTextChanged(String text);
    
}

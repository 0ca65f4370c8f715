package com.syderex.browser.view;

/**
 * Receives a notification each time a tab page opens or closes.
 */
public interface TabPageListener {
    
    /**
     * Called when a tab is opened, giving the TabPage that has been
     * opened
     * @param tab TabPage that was just opened
     */
    public void onPageOpened(TabPage tab);
    
    /**
     * Called when a tab is closed, giving the TabPage that has been
     * closed
     * @param tab TabPage that was just closed
     */
    public void onPageClosed(TabPage tab);
    
}

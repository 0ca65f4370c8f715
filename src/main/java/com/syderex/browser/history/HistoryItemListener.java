/*
 * Callback receiving a clicked url and a bare checked-state change signal.
 */
package com.syderex.browser.history;

public interface HistoryItemListener {
    public void onClick(String url);
    public void onCheckedChange();
}

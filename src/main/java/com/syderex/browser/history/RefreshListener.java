/*
 * Single-method callback; HistoryManager calls refresh after each history or search change.
 */
package com.syderex.browser.history;

public interface RefreshListener {
    void refresh();
}

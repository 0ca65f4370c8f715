/*
 * Declares a callback that delivers the HistoryEntry list a query returned.
 */
package com.syderex.browser.callback;

import com.syderex.browser.history.HistoryEntry;

import java.util.List;

public interface QueryResultListener {
    public void notifyQueryResult(List<HistoryEntry> historyItems);
}

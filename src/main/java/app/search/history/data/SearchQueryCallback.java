/*
 * Single-method callback that receives the history entries a query returned.
 */
package app.search.history.data;

import java.util.List;

/**
 * Delivers the search history entries that a query returned.
 */
public interface SearchQueryCallback {
    void notifyQueryResult(List<SearchHistoryEntry> entries);
}

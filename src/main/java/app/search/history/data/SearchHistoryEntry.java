/*
 * Plain data holder for one history row, with public, mutable fields.
 */
package app.search.history.data;

/**
 * One row of the search history table: id, the searched text and the time it was stored.
 */
public class SearchHistoryEntry {
    public int id;
    public String content;
    public String ts;
}

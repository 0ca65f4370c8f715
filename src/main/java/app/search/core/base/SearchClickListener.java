/*
 * Single-method callback that receives the search term of a tapped row.
 */
package app.search.core.base;

/**
 * Reports the search term of a tapped row.
 */
public interface SearchClickListener {
    void onClick(String term);
}

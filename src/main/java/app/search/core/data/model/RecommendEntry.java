/*
 * Plain data holder for one suggestion row, with public mutable fields.
 */
package app.search.core.data.model;

/**
 * A suggestion row: the visited page's title and its url.
 */
public class RecommendEntry {
    public String titleUrl;
    public String url;
}

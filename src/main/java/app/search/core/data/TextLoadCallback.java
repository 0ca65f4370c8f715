/*
 * Single-method callback that receives built text along with the keyword it matched.
 */
package app.search.core.data;

/**
 * Delivers the text a TextLoadTask built, with the keyword it was built for.
 */
public interface TextLoadCallback {
    void onResult(String key, String text);
}

/*
 * One-method callback, so it can be given as a lambda or anonymous class.
 */
package lib.sdk.core.query;

import java.util.List;

/**
 * Delivers the hot search words that a query returned.
 */
public interface HotQueryCallback {
    void notifyQueryResult(List<String> words);
}

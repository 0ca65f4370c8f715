/*
 * Reads at most ten recent search-history entries from HistoryDatabase and turns them into one
 * query-string value.
 */
package com.syderex.browser.utils;

import com.syderex.browser.history.HistoryDatabase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.search.history.data.SearchHistoryEntry;

/**
 * The latest search words (from the search history), which the automatic update check sends
 * along. Call off the main thread: it reads the history database.
 */
public class NetUtils {
    private static final int MAX_KEYWORDS = 10;

    public static boolean hasKeywords() {
        // Queries the same ten entries that getKeywords reads, so the two agree unless the history
        // changes in between.
        return !HistoryDatabase.getInstance().querySearchHistory(MAX_KEYWORDS).isEmpty();
    }

    /** The words, newest first, comma separated and URL-encoded. */
    public static String getKeywords() {
        List<String> words = new ArrayList<>();
        for (SearchHistoryEntry entry : HistoryDatabase.getInstance().querySearchHistory(MAX_KEYWORDS)) {
            words.add(entry.content);
        }
        try {
            // The words are joined before encoding, so the commas are encoded too: entries "a b"
            // and "c" give a+b%2Cc, and an empty history gives an empty string.
            return URLEncoder.encode(String.join(",", words), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}

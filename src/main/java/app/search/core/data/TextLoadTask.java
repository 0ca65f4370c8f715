/*
 * Escapes a text for HTML and wraps each case-insensitive keyword match in a coloured font tag. It
 * then hands the result and the keyword to the callback, unless the callback is null.
 */
package app.search.core.data;

import android.text.TextUtils;

/**
 * Builds the HTML shown for a suggestion row: the text with every occurrence of the keyword
 * (ignoring case) highlighted, and hands it to the callback together with the keyword.
 */
public class TextLoadTask implements Runnable {

    private static final String HIGHLIGHT = "<font color=\"#2F7CF6\">%s</font>";

    private final String text;
    private final String keyword;
    private final TextLoadCallback callback;

    public TextLoadTask(String text, String keyword, TextLoadCallback callback) {
        this.text = text;
        this.keyword = keyword;
        this.callback = callback;
    }

    @Override
    public void run() {
        StringBuilder html = new StringBuilder();
        int start = 0;
        int len = keyword.length();
        // Matches never overlap, because after a hit the scan jumps past it. An empty keyword
        // skips the loop, so the whole text is only escaped.
        for (int i = 0; len > 0 && i + len <= text.length(); ) {
            if (text.regionMatches(true, i, keyword, 0, len)) {
                html.append(TextUtils.htmlEncode(text.substring(start, i)));
                // The highlighted part keeps the text's own case. For example, keyword "a" on
                // "aAb" puts a font tag around "a", another around "A", then appends "b".
                html.append(String.format(HIGHLIGHT, TextUtils.htmlEncode(text.substring(i, i + len))));
                i += len;
                start = i;
            } else {
                i++;
            }
        }
        html.append(TextUtils.htmlEncode(text.substring(start)));
        if (callback != null) {
            callback.onResult(keyword, html.toString());
        }
    }
}

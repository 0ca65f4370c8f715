/*
 * Static helpers that recognise a search-engine url and read a page's query string, both parsing
 * with android.net.Uri.
 */
package com.syderex.browser.history;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Compares a page url with a search engine url and reads its query parameters.
 */
public class UrlHelper {

    /** Same host and path; scheme and query are ignored. */
    public static boolean matches(String engineUrl, String url) {
        if (engineUrl == null || url == null) {
            return false;
        }
        Uri engine = Uri.parse(engineUrl);
        Uri page = Uri.parse(url);
        return engine.getHost() != null && engine.getHost().equalsIgnoreCase(page.getHost())
                && String.valueOf(engine.getPath()).equals(String.valueOf(page.getPath()));
    }

    /** Decoded query parameters; the first value wins for a repeated name. */
    public static Map<String, String> parseQuery(String url) {
        Map<String, String> params = new HashMap<>();
        Uri uri = Uri.parse(url);
        // Opaque uris such as mailto: have no query parameters, and getQueryParameterNames throws
        // on them, so they give an empty map.
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                // getQueryParameter returns the first value, decoded, so "?q=a&q=b" stores "a".
                params.put(name, uri.getQueryParameter(name));
            }
        }
        return params;
    }
}

/*
 * Extracts a download's file name, trying the header's extended filename* first, then its plain
 * filename, then the url's last path segment; decoding failures fall back instead of throwing.
 */
package com.syderex.browser.download_refactor.util;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * File names from a Content-Disposition header or a url.
 */
public class SmartDecode {
    /**
     * Group 1 is the charset before the first quote and group 2 the encoded value after the
     * language tag, e.g. filename*=UTF-8''a%20b.txt gives UTF-8 and a%20b.txt.
     */
    private static final Pattern EXTENDED = Pattern.compile("filename\\*\\s*=\\s*([^']*)'[^']*'([^;]+)", Pattern.CASE_INSENSITIVE);
    /**
     * Group 2 holds a quoted value without its quotes; when the value is unquoted, only group 1 is
     * set, running up to the next semicolon.
     */
    private static final Pattern PLAIN = Pattern.compile("filename\\s*=\\s*(\"([^\"]*)\"|[^;]+)", Pattern.CASE_INSENSITIVE);

    public static String decodeUrl(String url) {
        try {
            // URLDecoder throws on a malformed escape such as "%zz"; the input is then returned
            // unchanged.
            return URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * The header's filename* (RFC 5987) or filename; without one, and unless headerOnly, the last
     * path segment of url. Null when nothing is found.
     */
    public static String getFileName(String contentDisposition, String url, boolean headerOnly) {
        if (!TextUtils.isEmpty(contentDisposition)) {
            Matcher m = EXTENDED.matcher(contentDisposition);
            if (m.find()) {
                try {
                    // An empty charset falls back to UTF-8; an unknown one throws, and the plain
                    // filename is tried next.
                    String charset = TextUtils.isEmpty(m.group(1)) ? "UTF-8" : m.group(1);
                    return URLDecoder.decode(m.group(2).trim(), charset);
                } catch (Exception ignored) {
                }
            }
            m = PLAIN.matcher(contentDisposition);
            if (m.find()) {
                // The plain name is URL-decoded too, e.g. filename="a%20b.txt" gives "a b.txt",
                // and a "+" also turns into a space.
                String name = m.group(2) != null ? m.group(2) : m.group(1).trim();
                return decodeUrl(name);
            }
        }
        if (headerOnly || TextUtils.isEmpty(url)) {
            return null;
        }
        String path = Uri.parse(url).getPath();
        // A path ending in "/" names a folder, so null is returned; the query is not part of the
        // path, so ".../f.zip?x=1" gives "f.zip".
        if (TextUtils.isEmpty(path) || path.endsWith("/")) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}

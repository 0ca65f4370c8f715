/*
 * Static text checks on urls and page titles, all built on a few precompiled patterns. Helpers
 * such as getHost and isValidUrl run the text through normalizeUrl first so that Uri can find a
 * host even when the scheme was left out. Every method tolerates null, answering "" or false.
 * sanitizeTitle, containsLetter and isHttpScheme simply call another method.
 */
package com.syderex.browser.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Url parsing, file names made from urls, and the checks of the add/edit logo forms.
 */
public class UrlUtils {
    /**
     * Matches a leading scheme: a letter, then letters, digits, '+', '.' or '-', then ':'. Because
     * dots are allowed, "example.com:8080" also matches.
     */
    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*:");
    private static final Pattern CJK = Pattern.compile("[\\u4e00-\\u9fa5]");
    private static final Pattern ASCII_LETTER = Pattern.compile("[a-zA-Z]");
    private static final Pattern DIGIT = Pattern.compile("[0-9]");
    private static final Pattern SPACE = Pattern.compile("\\s");
    private static final Pattern ILLEGAL_URL_CHAR = Pattern.compile("[<>\"{}|\\\\^`]");
    private static final Pattern ILLEGAL_TITLE_CHAR = Pattern.compile("[\\\\/:*?\"<>|'`~!@#$%^&=+;{}\\[\\]\\p{Cntrl}]");
    /**
     * containsReservedWord looks for these anywhere in the lowercased url, not just at its start.
     */
    private static final String[] RESERVED_SCHEMES = {"javascript:", "file:", "about:", "data:", "content:"};

    /** True for text that reads as a web address rather than search words. */
    public static boolean isUrl(String text) {
        // Only the trimmed text is checked for spaces, so " example.com " can pass while "foo
        // bar.com" is treated as search words.
        if (TextUtils.isEmpty(text) || containsSpaces(text.trim())) {
            return false;
        }
        String t = text.trim();
        // A scheme counts only for http (which covers https), file: and about:; "mailto:x" falls
        // through to the WEB_URL test.
        if (SCHEME.matcher(t).find() && (t.startsWith("http") || t.startsWith("file:") || t.startsWith("about:"))) {
            return true;
        }
        // The dot rule makes a single word such as "news" a search, not an address.
        return Patterns.WEB_URL.matcher(t).matches() && t.contains(".");
    }

    /** The url with http:// put in front when it names no scheme. */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return "";
        }
        String t = url.trim();
        return SCHEME.matcher(t).find() ? t : "http://" + t;
    }

    /** Host of the url in lower case, or "" when it has none. */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(normalizeUrl(url)).getHost();
        return host == null ? "" : host.toLowerCase(Locale.ROOT);
    }

    /** Host without a leading "www.". */
    public static String getDomain(String url) {
        String host = getHost(url);
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    /** The url as shown to a reader: without scheme and trailing slash. */
    public static String getDisplayUrl(String url) {
        if (url == null) {
            return "";
        }
        String t = url.replaceFirst("^(?i)https?://", "");
        return t.endsWith("/") ? t.substring(0, t.length() - 1) : t;
    }

    /** A file name made of the whole url, with every unsafe character turned into '_'. */
    public static String toFileName(String url) {
        return url == null ? "" : url.replaceAll("[^a-zA-Z0-9._-]", "_");
    }

    /** The last part of the url's path, or toFileName(url) when the path has none. */
    public static String getFileName(String url) {
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(name) ? toFileName(url) : toFileName(name);
    }

    /** Text of a generated letter logo: the first character of the name. */
    public static String getLogoText(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "";
        }
        // Example: " apple" gives "A"; the ROOT locale keeps the upper-casing independent of the
        // device language.
        return name.trim().substring(0, 1).toUpperCase(Locale.ROOT);
    }

    /** The title without the characters that a logo title may not hold. */
    public static String cleanTitle(String title) {
        return title == null ? "" : ILLEGAL_TITLE_CHAR.matcher(title).replaceAll("").trim();
    }

    public static String sanitizeTitle(String title) {
        return cleanTitle(title);
    }

    public static boolean hasCjkChars(String text) {
        return text != null && CJK.matcher(text).find();
    }

    public static boolean hasAsciiLetters(String text) {
        return text != null && ASCII_LETTER.matcher(text).find();
    }

    public static boolean containsLetter(String text) {
        return hasAsciiLetters(text);
    }

    public static boolean containsDigit(String text) {
        return text != null && DIGIT.matcher(text).find();
    }

    public static boolean containsSpaces(String url) {
        return url != null && SPACE.matcher(url).find();
    }

    public static boolean containsIllegalChar(String url) {
        return url != null && ILLEGAL_URL_CHAR.matcher(url).find();
    }

    /** An empty url, or one whose scheme runs code or reads local data. */
    public static boolean isIllegalUrl(String url) {
        return TextUtils.isEmpty(url) || containsReservedWord(url);
    }

    public static boolean containsReservedWord(String url) {
        String lower = url == null ? "" : url.toLowerCase(Locale.ROOT);
        for (String reserved : RESERVED_SCHEMES) {
            if (lower.contains(reserved)) {
                return true;
            }
        }
        return false;
    }

    /** A web address with a dotted host (a scheme may be left out). */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url) || containsSpaces(url)) {
            return false;
        }
        return Patterns.WEB_URL.matcher(url).matches() && getHost(url).contains(".");
    }

    /** No scheme (http is then meant), or http/https. */
    public static boolean isValidScheme(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.ROOT);
        return !SCHEME.matcher(lower).find() || lower.startsWith("http://") || lower.startsWith("https://")
                || lower.matches("^[a-z0-9.-]+:\\d+.*");
    }

    public static boolean isHttpScheme(String url) {
        return isValidScheme(url);
    }

    /** localhost, the loopback and the private networks. */
    public static boolean isLocalAddress(String url) {
        String host = getHost(url);
        return host.equals("localhost") || host.startsWith("127.") || host.startsWith("10.")
                || host.startsWith("192.168.") || host.matches("^172\\.(1[6-9]|2\\d|3[01])\\..*");
    }
}

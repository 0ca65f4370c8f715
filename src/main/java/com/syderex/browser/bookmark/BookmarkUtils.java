/*
 * Trims folder names for display, defaulting to 10 characters; null or empty names pass through
 * unchanged.
 */
package com.syderex.browser.bookmark;

import android.text.TextUtils;

public class BookmarkUtils {

    public static String formatFolderName(String name) {
        return formatFolderName(name, 10);
    }

    public static String formatFolderName(String name, int maxLen) {

        if (TextUtils.isEmpty(name)) {

            return name;
        }

        if (name.length() > maxLen) {
            // For example, a 12-character name with maxLen 10 becomes its first 10 characters plus
            // "…".
            return name.substring(0, maxLen) + "…";

        }
        return name;
    }

}

/*
 * Produces a relative file name from an explicit name or from the url, optionally cleaned for the
 * file system and placed under a folder.
 */
package com.syderex.browser.download_refactor.util;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.syderex.browser.download_refactor.DownloadConstants;

/**
 * Builds the name a download is saved under, relative to the download folder.
 */
public class DownloadPathUtil {
    /**
     * name, or the name guessed from url; with sanitize, characters a file name cannot hold become
     * "_" and a name without extension gets ".bin". A folder puts the file in that sub folder.
     */
    public static String buildFileName(String url, String name, String folder, boolean sanitize) {
        if (TextUtils.isEmpty(name)) {
            name = URLUtil.guessFileName(url, null, null);
        }
        if (sanitize) {
            // Slashes are replaced as well, so the name itself can never step into another folder;
            // only the folder argument adds a "/".
            name = name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
            // For example ".htaccess" becomes "downloadfile.htaccess", and a name that trims to
            // empty becomes "downloadfile".
            if (name.isEmpty() || name.startsWith(".")) {
                name = "downloadfile" + name;
            }
            // An index of 0 or -1 means there is no usable extension, so "readme" and the bare
            // "downloadfile" both get BIN_EXTENSION appended.
            if (name.lastIndexOf('.') <= 0) {
                name += DownloadConstants.BIN_EXTENSION;
            }
        }
        return TextUtils.isEmpty(folder) ? name : folder + "/" + name;
    }
}

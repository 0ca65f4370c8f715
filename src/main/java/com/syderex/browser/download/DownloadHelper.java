/*
 * Starts image downloads from a page. It wraps the image URL in a DownloadRequest and passes it,
 * with the page URL and the application context, to DownloadStartChecker, which starts it in the
 * background.
 */
package com.syderex.browser.download;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.download_refactor.DownloadRequest;
import com.syderex.browser.download_refactor.DownloadStartChecker;

public class DownloadHelper {
    /** "Save image" of the long-press menus: a direct download of the image into the download folder. */
    public static void downloadImage(String pageUrl, String imageUrl) {
        DownloadRequest request = new DownloadRequest(imageUrl);
        new DownloadStartChecker(ForEverApp.getAppContext(), request, imageUrl, null, null, 0, pageUrl, false)
                .startInBackground();
    }
}

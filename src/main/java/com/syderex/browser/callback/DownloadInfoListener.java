/*
 * Declares a callback that receives a download's url, cookies, headers, MIME type and byte length.
 */
package com.syderex.browser.callback;

public interface DownloadInfoListener {
    void onDownloadInfo(String url, String cookies, String type, String userAgent, String contentDisposition, String mimetype, long contentLength);
}

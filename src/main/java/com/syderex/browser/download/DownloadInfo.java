/*
 * Plain mutable fields with no checks. Being Serializable lets it be placed in intents and
 * bundles.
 */
package com.syderex.browser.download;

import java.io.Serializable;

/**
 * A file for UpdateService to fetch: where from, the name to save it under and its MD5.
 */
public class DownloadInfo implements Serializable {
    public String url;
    public String fileName;
    public String md5;
}

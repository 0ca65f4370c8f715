/*
 * Process-wide, duplicate-free list of urls kept in insertion order; readers get a copy, so later
 * additions never change a list they already hold.
 */
package com.syderex.browser.download_refactor.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Urls the user allowed to download over the mobile network although "Wi-Fi only" is on.
 */
public class NetworkMonitorHolder {
    private static final NetworkMonitorHolder instance = new NetworkMonitorHolder();
    private final List<String> urls = new ArrayList<>();

    public static NetworkMonitorHolder getInstance() {
        return instance;
    }

    public synchronized List<String> getUrls() {
        return new ArrayList<>(urls);
    }

    /**
     * The check and the add run under the same lock, so two threads adding the same url store it
     * only once.
     */
    public synchronized void addUrl(String url) {
        if (!urls.contains(url)) {
            urls.add(url);
        }
    }
}

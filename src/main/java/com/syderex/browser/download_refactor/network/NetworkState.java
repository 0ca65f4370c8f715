/*
 * Reports the connected network's type through the system ConnectivityManager, using the download
 * environment's application context, so callers need no Context of their own.
 */
package com.syderex.browser.download_refactor.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syderex.browser.download_refactor.DownloadEnvironment;

/**
 * The network the engine downloads over.
 */
public class NetworkState {
    private static final NetworkState instance = new NetworkState();

    public static NetworkState getInstance() {
        return instance;
    }

    /** ConnectivityManager.TYPE_WIFI, TYPE_MOBILE ..., or -1 without a connected network. */
    public int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) DownloadEnvironment.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network and an active but not yet connected network all end
        // as -1.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public boolean isWifiConnected() {
        return getNetworkType() == ConnectivityManager.TYPE_WIFI;
    }
}

/*
 * One process-wide receiver turns connectivity broadcasts into listener calls and mirrors the
 * Wi-Fi-only setting into DownloadTaskManager.onlyWifi. start() registers it once on the
 * application context, and later calls only swap the listener. onReceive compares the new network
 * type with lastType, the type seen at the previous event, and picks the callback from that pair.
 */
package com.syderex.browser.download_refactor.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.syderex.browser.download_refactor.DownloadTaskManager;
import com.syderex.browser.manager.ConfigManager;

/**
 * Watches connectivity and tells the listener what changed; also keeps DownloadTaskManager.onlyWifi
 * equal to the "download over Wi-Fi only" setting (read at start, then from the settings broadcast).
 */
public class NetworkMonitor extends BroadcastReceiver {
    public static final String ACTION_DOWNLOAD_ONLY_WIFI = "com.syderex.browser.ACTION_DOWNLOAD_ONLY_WIFI";
    private static final NetworkMonitor instance = new NetworkMonitor();
    private NetworkChangeListener listener;
    /**
     * -2 matches neither a network type nor the -1 no-network value, but start() overwrites it
     * before the receiver is registered.
     */
    private int lastType = -2;

    public interface NetworkChangeListener {
        void onNetworkLost();

        void onWifiConnected();

        void onNetworkChanged();

        void onMobileConnected();

        void onMobileNetworkChanged();

        void onNetworkRestored();
    }

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public void start(Context context, NetworkChangeListener listener) {
        // The flag is reloaded from the stored setting on every start call, even when the receiver
        // is already registered.
        DownloadTaskManager.getInstance().onlyWifi = ConfigManager.getInstance().isOnlyWifiDownload();
        // Registration happens only while no listener is set, so repeated starts never register
        // twice; lastType is seeded here so the first broadcast is compared with the state at
        // registration time.
        if (this.listener == null) {
            lastType = NetworkState.getInstance().getNetworkType();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(ACTION_DOWNLOAD_ONLY_WIFI);
            // From API 33 a runtime receiver must say whether it is exported; not exported means
            // only this app's own broadcasts of the custom action reach it.
            if (Build.VERSION.SDK_INT >= 33) {
                context.getApplicationContext().registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(this, filter);
            }
        }
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_DOWNLOAD_ONLY_WIFI.equals(intent.getAction())) {
            // A broadcast without the extra counts as true, i.e. Wi-Fi only.
            DownloadTaskManager.getInstance().onlyWifi = intent.getBooleanExtra("key_only_wifi_download", true);
            return;
        }
        int type = NetworkState.getInstance().getNetworkType();
        int last = lastType;
        // lastType is updated before any callback, so a callback that triggers another broadcast
        // already sees the new type as the previous one.
        lastType = type;
        // Loss is reported once: further no-network broadcasts stay silent until a network
        // returns.
        if (type == -1) {
            if (last != -1) {
                listener.onNetworkLost();
            }
            return;
        }
        // Restoration is reported in addition to the type-specific call below, e.g. last -1 and
        // type TYPE_WIFI give onNetworkRestored, then onWifiConnected.
        if (last == -1) {
            listener.onNetworkRestored();
        }
        // The same type as before means the connection changed within that type, e.g. one mobile
        // network replaced by another.
        if (type == last) {
            if (type == ConnectivityManager.TYPE_MOBILE) {
                listener.onMobileNetworkChanged();
            } else {
                listener.onNetworkChanged();
            }
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            listener.onWifiConnected();
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            listener.onMobileConnected();
        } else {
            listener.onNetworkChanged();
        }
    }
}

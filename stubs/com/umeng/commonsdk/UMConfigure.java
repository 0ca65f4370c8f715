/*
 * Stand-in for the Umeng common SDK, not the real SDK: there is no service to set up, so init does
 * nothing, and the device has no OAID provider, so getOaid answers an empty id.
 */
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.commonsdk.listener.OnGetOaidListener;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void getOaid(Context context, OnGetOaidListener listener) {
        if (listener != null) listener.onGetOaid("");
    }
}

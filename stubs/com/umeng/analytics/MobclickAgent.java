/*
 * Stand-in for the Umeng analytics SDK, not the real SDK: there is no analytics service here, so
 * events are dropped.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }
}

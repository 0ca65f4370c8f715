/*
 * Holds mutable static settings shared across the process. Build values have fixed defaults. The
 * screen-derived sizes stay 0 until init runs with a Context, and are then computed from its
 * display metrics and ViewConfiguration.
 */
package com.syderex.browser.config;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

/**
 * Process-wide configuration: build constants and the screen values that ForEverApp measures at
 * process start (init).
 */
public class AppConfig {
    /** Distribution channel of this build. */
    public static int channel = 1;
    /** Partner id of this build; 0 is none. */
    public static int partnerId = 0;
    /** Server path that serves logo images as key + ".png". */
    public static String LOGO_URL_PREFIX = "http://api.navsite.example/logo/";

    /**
     * Pixel size of the display as read at init time; this class never updates it afterwards.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Scaled touch slop from ViewConfiguration: how far a touch may move before it counts as a
     * drag.
     */
    public static int touchSlop;
    /** Shortest horizontal drag, in px, that counts as a back/forward swipe. */
    public static int SWIPE_MIN_DISTANCE;
    /** Width, in px, of the screen edges where an edge swipe starts. */
    public static int EDGE_WIDTH;
    /** Same edge width as EDGE_WIDTH, for the swipe navigator. */
    public static int edgeZone;
    /** Drag distance, in px, past which a released swipe navigates. */
    public static int swipeThreshold;
    /** Width of a feed card; 0 or less means the screen width. */
    public static int feedCardWidth;
    public static boolean fullScreen;
    public static boolean skipContentMargin;
    public static boolean tipShown;
    public static boolean logoListFullHandled;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 30 dp converted to pixels. At density 2.0 this is 60 px; at density 2.625 it is 78.75,
        // which the cast truncates to 78.
        SWIPE_MIN_DISTANCE = (int) (30 * dm.density);
        EDGE_WIDTH = (int) (30 * dm.density);
        edgeZone = EDGE_WIDTH;
        // A quarter of the screen width; a 1080 px wide screen gives 270 px.
        swipeThreshold = screenWidth / 4;
    }
}

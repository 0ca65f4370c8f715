/*
 * Stand-in for the AnyThink (Taku) ad SDK, not the real SDK. There is no ad network behind it: every
 * load is answered "no fill" on the main thread right after the request, as the SDK answers.
 */
package com.anythink.core.api;

import android.os.Handler;
import android.os.Looper;

public final class NoFill {
    public static final String CODE = "4001";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    public static AdError error() {
        return new AdError(CODE, "no ad fill: the stand-in SDK has no ad network");
    }

    /** Runs the no-fill answer on the main thread; the returned token cancels it. */
    public static Runnable post(Runnable answer) {
        MAIN.post(answer);
        return answer;
    }

    public static void cancel(Runnable token) {
        if (token != null) MAIN.removeCallbacks(token);
    }
}

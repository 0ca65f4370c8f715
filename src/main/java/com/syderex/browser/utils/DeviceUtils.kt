/*
 * Small device and error helpers shared by screens.
 */
package com.syderex.browser.utils

import android.app.Activity
import android.os.Build

object DeviceUtils {

    /**
     * VERSION_CODES.N is API level 24.
     */
    fun isAndroidNOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    /**
     * Logs a failed request and, on the screen's thread, lets the caller end its waiting state.
     */
    fun handleError(activity: Activity, e: Throwable, onDone: () -> Unit) {
        LogUtils.error(e)
        // runOnUiThread runs the callback at once when already on the main thread, and otherwise
        // posts it there.
        activity.runOnUiThread { onDone() }
    }
}

/*
 * Keeps one shared instance whose Handler is tied to the main looper; every show variant ends in
 * show(text, duration), which picks a Toast length and displays the toast on the main thread, at
 * once when already there and by posting otherwise.
 */
package com.syderex.browser.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.syderex.browser.ForEverApp;

/**
 * Shows short texts on screen, from any thread.
 */
public class ToastUtils {
    private static final ToastUtils instance = new ToastUtils();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ToastUtils getInstance() {
        return instance;
    }

    public void show(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    /** duration: Toast.LENGTH_SHORT/LENGTH_LONG, or milliseconds (over 2000 is long). */
    public void show(final String text, final int duration) {
        // Example: 3500 or LENGTH_LONG gives LONG; 0, 1500 or 2000 give SHORT.
        final int length = duration == Toast.LENGTH_LONG || duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ForEverApp.getAppContext(), text, length).show();
            }
        };
        // Toasts need a looper thread, so calls from background threads are routed through the
        // main-thread handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    public void show(int resId) {
        show(ForEverApp.getAppContext().getString(resId));
    }

    public void showToast(int resId) {
        show(resId);
    }

    public void showToast(String text) {
        show(text);
    }

    public void showShort(int resId) {
        show(resId);
    }
}

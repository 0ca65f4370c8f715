/*
 * Messages sent to it are handled on the thread that owns the given looper.
 */
package com.syderex.browser.base;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on a given looper; subclasses override handleMessage.
 */
public class BaseHandler extends Handler {
    public BaseHandler(Looper looper) {
        super(looper);
    }
}

/*
 * A single shared BaseHandler, created by the first getInstance call on that call's Looper; later
 * calls return it and ignore the Looper they pass.
 */
package com.syderex.browser.handler;

import android.os.Looper;

import com.syderex.browser.base.BaseHandler;

public class SharedHandler extends BaseHandler {

    private static SharedHandler instance;

    public static SharedHandler getInstance(Looper looper) {
        if (instance == null) {
            instance = new SharedHandler(looper);
        }
        return instance;
    }

    private SharedHandler(Looper looper) {
        super(looper);
    }

}

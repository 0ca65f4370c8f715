/*
 * A BaseHandler bound to whichever Looper its creator passes; each construction makes a separate
 * instance, unlike the singletons beside it.
 */
package com.syderex.browser.handler;

import android.os.Looper;
import android.os.Message;

import com.syderex.browser.base.BaseHandler;

public class MessageHandler extends BaseHandler {

    public MessageHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

            default:
                break;
        }
    }

}

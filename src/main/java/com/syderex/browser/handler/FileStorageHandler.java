/*
 * A process-wide handler reached through getInstance. The first call creates it on the Looper it
 * is given. Later calls return that same instance and ignore their argument, so its messages run
 * on the thread of the first Looper passed in.
 */
package com.syderex.browser.handler;

import android.os.Looper;
import android.os.Message;

import com.syderex.browser.base.BaseHandler;

import java.io.File;

public class FileStorageHandler extends BaseHandler {

    public static final int MSG_0 = 0;

    public static final int MSG_1 = 1;

    private static FileStorageHandler instance;

    public static FileStorageHandler getInstance(Looper looper) {
        if (instance == null) {
            instance = new FileStorageHandler(looper);
        }
        return instance;
    }

    private FileStorageHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

            default:
                break;
        }
    }

    public void writeText(File file, String text) {
    }

    public String readText(File file) {
        return "test";
    }

    public void writeBytes(File file, Byte[] bytes) {
    }

    public Byte[] readBytes(File file) {
        return null;
    }

}

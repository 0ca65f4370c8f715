/*
 * Loads the JNI library "native" and declares its static native entry points. loadNativeLibrary
 * must run before any of them is called, because native methods bind only after
 * System.loadLibrary; the library's init then receives the application context.
 */
package com.syderex.browser.jni;

import android.content.Context;

import com.syderex.browser.ForEverApp;

public class NativeManager {

    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    /** Native library name (without lib prefix and .so suffix). */
    private static final String LIBRARY_NAME = "native";

    public static void loadNativeLibrary() {
        System.loadLibrary(LIBRARY_NAME);
        init(ForEverApp.getAppContext());
    }

    public static native String addressInput(byte[] ad);

    public static native void addItem(int mode, byte[] title, String url, int src, long ts);

    public static native String getKey();

    public static native String getIv();

    public static native void init(Context context);

    public static native void initNativeQueryData(int mode, String json);

}

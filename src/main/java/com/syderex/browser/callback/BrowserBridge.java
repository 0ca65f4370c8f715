package com.syderex.browser.callback;

import android.content.Context;

public interface BrowserBridge {
    void attach(Context context);
    void open();
    void close();
    void share(Context context, String title, String url);
    /**
     * checkPair returns a boxed Boolean, so unboxing a null result throws.
     */
    Boolean checkPair(String first, String second);
    void save(String title, String url);
    String getUrl();
    String getTitle();
}

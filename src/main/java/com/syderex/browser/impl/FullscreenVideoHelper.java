/*
 * Fulfils the FullscreenController contract by forwarding every call to the VideoManager
 * singleton. The constructor initialises it with the given Context, and the other methods return
 * or call its same-named members, so all instances share one video state.
 */
package com.syderex.browser.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;

import com.syderex.browser.callback.FullscreenController;
import com.syderex.browser.video.VideoManager;

public class FullscreenVideoHelper implements FullscreenController {

    public FullscreenVideoHelper(Context context) {
        VideoManager.getInstance().init(context);
    }

    @Override
    public Bitmap getVideoPoster() {
        return VideoManager.getInstance().getVideoPoster();
    }

    @Override
    public View getVideoView() {
        return VideoManager.getInstance().getVideoView();
    }


    @Override
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        VideoManager.getInstance().showCustomView(view, callback);
    }

    @Override
    public void hideCustomView() {
        VideoManager.getInstance().hideCustomView();
    }

    @Override
    public void release() {
        // Release acts on that shared VideoManager, so it affects every instance.
        VideoManager.getInstance().release();
    }
}

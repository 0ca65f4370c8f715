/*
 * Stand-in for the AnyThink (Taku) native ad loader, not the real SDK. No ad ever fills: each
 * makeAdRequest() is answered onNativeAdLoadFail on the main thread, and getNativeAd() has nothing.
 */
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATAdCreateConfig;
import com.anythink.core.api.ATAdMultipleLoadedListener;
import com.anythink.core.api.NoFill;

public class ATNative {
    private ATNativeNetworkListener listener;
    private ATAdMultipleLoadedListener multipleLoadedListener;
    private Runnable pending;

    /**
     * Context, placement id and config are all dropped here, while the real SDK loads ads for the
     * given placement under that config.
     */
    public ATNative(Context context, String placementId, ATNativeNetworkListener listener, ATAdCreateConfig config) {
        this.listener = listener;
    }

    public void setAdMultipleLoadedListener(ATAdMultipleLoadedListener listener) {
        this.multipleLoadedListener = listener;
    }

    public void makeAdRequest() {
        NoFill.cancel(pending);
        pending = NoFill.post(new Runnable() {
            @Override
            public void run() {
                pending = null;
                if (listener != null) listener.onNativeAdLoadFail(NoFill.error());
            }
        });
    }

    /** The SDK's cache of loaded ads; it stays empty. */
    public NativeAd getNativeAd() {
        return null;
    }

    public void destroyAd() {
        NoFill.cancel(pending);
        pending = null;
        listener = null;
        multipleLoadedListener = null;
    }
}

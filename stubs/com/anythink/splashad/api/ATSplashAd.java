/*
 * Stand-in for the AnyThink (Taku) splash ad, not the real SDK. No ad ever fills: loadAd() answers
 * onNoAdError on the main thread right away, so the app goes on as it does without an ad.
 */
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.NoFill;

public class ATSplashAd {
    private ATSplashAdListener listener;
    private Runnable pending;

    /**
     * The context, placement id and fetchAdTimeout are all ignored here, while AnyThink's splash
     * ad loads for that placement within that timeout.
     */
    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener, int fetchAdTimeout) {
        this.listener = listener;
    }

    public void loadAd() {
        NoFill.cancel(pending);
        pending = NoFill.post(new Runnable() {
            @Override
            public void run() {
                pending = null;
                if (listener != null) listener.onNoAdError(NoFill.error());
            }
        });
    }

    /** Nothing is ever loaded, so there is nothing to put in the container. */
    public void show(Activity activity, ViewGroup container) {
    }

    public void onDestory() {
        NoFill.cancel(pending);
        pending = null;
        listener = null;
    }
}

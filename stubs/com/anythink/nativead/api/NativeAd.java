/*
 * Stand-in for the AnyThink (Taku) native ad SDK, not the real SDK: one loaded ad. The stand-in's
 * ATNative never fills, so no instance reaches the app; the members only keep its code runnable.
 */
package com.anythink.nativead.api;

import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;

public class NativeAd {
    private final ATNativeMaterial material;
    private final ATAdInfo adInfo;
    private final boolean express;
    private ATNativeEventListener eventListener;

    NativeAd(ATNativeMaterial material, ATAdInfo adInfo, boolean express) {
        this.material = material;
        this.adInfo = adInfo;
        this.express = express;
    }

    public boolean isNativeExpress() {
        return express;
    }

    public int getNativeType() {
        return express ? 1 : 2;
    }

    public ATNativeMaterial getAdMaterial() {
        return material;
    }

    public ATAdInfo getAdInfo() {
        return adInfo;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.eventListener = listener;
    }

    /** Puts the app's own view (self-rendered ads) into the ad frame. */
    public void renderAdContainer(ATNativeAdView view, View selfRenderView) {
        view.removeAllViews();
        if (selfRenderView != null) {
            if (selfRenderView.getParent() instanceof ViewGroup) {
                ((ViewGroup) selfRenderView.getParent()).removeView(selfRenderView);
            }
            view.addView(selfRenderView);
        }
    }

    /** Makes the listed views report clicks to the event listener. */
    public void prepare(final ATNativeAdView view, ATNativePrepareInfo info) {
        for (View clickView : info.clickViewList) {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (eventListener != null) eventListener.onAdClicked(view, adInfo);
                }
            });
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destory() {
        eventListener = null;
    }
}

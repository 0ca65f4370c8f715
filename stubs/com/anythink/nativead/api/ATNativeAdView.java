/*
 * Stand-in for the AnyThink (Taku) native ad SDK, not the real SDK: the frame an ad is rendered in.
 */
package com.anythink.nativead.api;

import android.content.Context;
import android.widget.FrameLayout;

public class ATNativeAdView extends FrameLayout {
    public ATNativeAdView(Context context) {
        super(context);
    }
}

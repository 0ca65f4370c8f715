/*
 * Stand-in for the AnyThink (Taku) ad SDK, not the real SDK: an ad's material as the network gives it.
 */
package com.anythink.core.api;

import android.graphics.Bitmap;

public interface IATThirdPartyMaterial {
    String getMainImageUrl();

    ATAdAppInfo getAdAppInfo();

    Bitmap getAdLogo();

    String getIconImageUrl();
}

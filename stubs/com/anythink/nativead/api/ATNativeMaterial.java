/*
 * Stand-in for the AnyThink (Taku) native ad SDK, not the real SDK: a self-rendered ad's material.
 */
package com.anythink.nativead.api;

import android.view.View;

import com.anythink.core.api.IATThirdPartyMaterial;

import java.util.List;

public interface ATNativeMaterial extends IATThirdPartyMaterial {
    String getTitle();

    String getDescriptionText();

    String getAdFrom();

    String getAdvertiserName();

    String getAdChoiceIconUrl();

    List<String> getImageUrlList();

    View getAdMediaView();

    int getMainImageWidth();

    int getMainImageHeight();
}

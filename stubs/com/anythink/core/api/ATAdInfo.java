/*
 * Stand-in for the AnyThink (Taku) ad SDK, not the real SDK: what is known of a shown ad. The
 * stand-in never fills, so nothing here is ever handed to the app.
 */
package com.anythink.core.api;

public class ATAdInfo {
    private final int networkFirmId;
    private final String adsourceId;
    private final double ecpm;

    public ATAdInfo(int networkFirmId, String adsourceId, double ecpm) {
        this.networkFirmId = networkFirmId;
        this.adsourceId = adsourceId;
        this.ecpm = ecpm;
    }

    public int getNetworkFirmId() {
        return networkFirmId;
    }

    public String getAdsourceId() {
        return adsourceId;
    }

    public double getEcpm() {
        return ecpm;
    }
}

/*
 * Stand-in for the AnyThink (Taku) ad SDK, not the real SDK.
 */
package com.anythink.core.api;

public interface ATAdMultipleLoadedListener {
    void onAdMultipleLoaded(ATRequestingInfo info);
}

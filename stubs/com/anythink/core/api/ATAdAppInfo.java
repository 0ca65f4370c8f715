/*
 * Stand-in for the AnyThink (Taku) ad SDK, not the real SDK: the app an ad promotes.
 */
package com.anythink.core.api;

public interface ATAdAppInfo {
    String getAppName();

    String getAppVersion();

    String getPublisher();

    String getAppPermissonUrl();

    String getAppPrivacyUrl();
}

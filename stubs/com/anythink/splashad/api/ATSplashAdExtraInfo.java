/*
 * Stand-in for the AnyThink (Taku) ad SDK, not the real SDK: how a splash ad was closed.
 */
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}

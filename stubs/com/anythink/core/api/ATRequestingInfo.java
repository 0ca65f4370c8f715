/*
 * Stand-in for the AnyThink (Taku) ad SDK, not the real SDK: the state of a multiple-ad request.
 */
package com.anythink.core.api;

public class ATRequestingInfo {
}

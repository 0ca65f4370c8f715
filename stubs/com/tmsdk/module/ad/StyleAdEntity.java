/*
 * Stand-in for the tmsdk ad module, not the real SDK (a private SDK): the one ad entry the app reads,
 * by its icon URL.
 */
package com.tmsdk.module.ad;

public class StyleAdEntity {
    public String mIconUrl;
}

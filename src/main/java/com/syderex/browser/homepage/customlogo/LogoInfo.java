/*
 * Plain data, filled by ServerLogoProvider from one logo_info entry; absent numbers read as 0.
 */
package com.syderex.browser.homepage.customlogo;

/**
 * One server replacement entry: the logo with oldId becomes newId with the given content.
 */
public class LogoInfo {
    public long oldId;
    public long newId;
    public String title;
    public String url;
    public String iconUrl;
    public int iconType;
    public int replaceLevel;
}

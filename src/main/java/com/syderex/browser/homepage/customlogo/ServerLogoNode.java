/*
 * Filled by ServerLogoProvider; logoInfos is null when the file has no logo_info array.
 */
package com.syderex.browser.homepage.customlogo;

import java.util.List;

/**
 * The server logo configuration: replaceAll is "true" or "false", logoInfos the entries.
 */
public class ServerLogoNode {
    public String replaceAll;
    public List<LogoInfo> logoInfos;
}

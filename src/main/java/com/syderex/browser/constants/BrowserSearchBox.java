/*
 * Immutable value holding a search engine's type index, display name, URL and an integer flag. All
 * four are set once in the constructor and never change.
 */
package com.syderex.browser.constants;

/**
 * The search engine a home-page tab searches with: its index, name and URL, plus a flag.
 */
public class BrowserSearchBox {
    private final int engineType;
    private final String engineName;
    private final String engineUrl;
    private final int flag;

    public BrowserSearchBox(int engineType, String engineName, String engineUrl, int flag) {
        this.engineType = engineType;
        this.engineName = engineName;
        this.engineUrl = engineUrl;
        this.flag = flag;
    }

}

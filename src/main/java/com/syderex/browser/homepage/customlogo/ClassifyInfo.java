/*
 * Plain data record for one category: an id, a sort index, text fields and a logo address.
 */
package com.syderex.browser.homepage.customlogo;

public class ClassifyInfo {
    public long   id;
    public long   sortIndex;
    public String name;
    public String title;
    public String description;
    public String logoUrl;
}

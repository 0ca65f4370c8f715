/*
 * A plain mutable record passed and stored by reference, so a field changed in one place shows
 * wherever the same object is held.
 */
package com.syderex.browser.homepage.customlogo;

/**
 * One home logo, recommended site or history/bookmark row. Server items carry an id above 0; user
 * and history items use -1. The tile shows name; title is what the user edits.
 */
public class HomepageItem {
    public long id;
    public String name;
    public String title;
    public String url;
    public String displayUrl;
    public String description;
    public String iconUrl;
    public String iconKey;
    public int iconType;
    public boolean isLocalIcon;
    public long time;
    public boolean isHistory;
}

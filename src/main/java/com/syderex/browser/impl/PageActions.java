/*
 * Carries out page actions for the current tab: adding a home-page logo, sharing its URL,
 * bookmarking it and reading its title and URL, all through the TabViewManager singleton. The
 * overloads taking a title and url fall back to the current tab when either argument is empty.
 */
package com.syderex.browser.impl;

import android.content.Context;
import android.text.TextUtils;

import com.syderex.browser.R;
import com.syderex.browser.bookmark.BookmarkManager;
import com.syderex.browser.callback.BrowserBridge;
import com.syderex.browser.homepage.customlogo.CustomLogoManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.utils.SysUtils;
import com.syderex.browser.utils.ToastUtils;

public class PageActions implements BrowserBridge {
    private static final String PNG_SUFFIX = ".png";

    @Override
    public Boolean addLogo(String title, String url) {
        // If either value is null or empty both are replaced, so an empty title with a supplied
        // url still stores the current tab's url, not the supplied one.
        if(TextUtils.isEmpty(title) || TextUtils.isEmpty(url)){
            title = TabViewManager.getInstance().getCurrentTitle();
            url =  TabViewManager.getInstance().getCurrentUrl();
        }
        // Adds only while the count is below MAX_COUNT; at the limit nothing is stored, the limit
        // toast is shown and FALSE is returned.
        if (CustomLogoManager.getInstance().getLogoCount() < CustomLogoManager.MAX_COUNT) {
            CustomLogoManager.getInstance().addLogo(-1L, title, url);
            ToastUtils.getInstance().showToast(R.string.edit_logo_add_ok);
            return Boolean.TRUE;
        } else {
            ToastUtils.getInstance().showToast(R.string.edit_logo_max_tip);
            return Boolean.FALSE;
        }
    }

    @Override
    public void addShortcut(Context context) {
        // Passes the current tab's URL and title to SysUtils.shareUrl, the same call the
        // three-argument overload makes after its fallback.
        SysUtils.shareUrl(context, TabViewManager.getInstance().getCurrentUrl(), TabViewManager.getInstance().getCurrentTitle(), null);
    }

    @Override
    public void addLogo() {
        String url = TabViewManager.getInstance().getCurrentUrl();
        String title = TabViewManager.getInstance().getCurrentTitle();
        // Same limit and toasts as addLogo(title, url), but it always uses the current tab and reports no
        // result.
        if (CustomLogoManager.getInstance().getLogoCount() < CustomLogoManager.MAX_COUNT) {
            CustomLogoManager.getInstance().addLogo(-1L, title,
                    url);

            ToastUtils.getInstance().showToast(R.string.edit_logo_add_ok);
        } else {
            ToastUtils.getInstance().showToast(R.string.edit_logo_max_tip);
        }
    }

    @Override
    public void addBookmark() {
        // Skipped entirely while the home page is showing, with no toast or other feedback.
        if (!TabViewManager.getInstance().isHomePageShowing()) {
            BookmarkManager.getInstance()
                    .addBookmark(TabViewManager.getInstance().getCurrentTitle(), TabViewManager.getInstance().getCurrentUrl(), -1,
                            1, "url");
        }
    }

    @Override
    public void addShortcut(Context context, String title, String url) {
        // Same fallback as addLogo(title, url): both values come from the current tab when either
        // is empty.
        if(TextUtils.isEmpty(title) || TextUtils.isEmpty(url)){
            title = TabViewManager.getInstance().getCurrentTitle();
            url =  TabViewManager.getInstance().getCurrentUrl();
        }
        SysUtils.shareUrl(context, url, title, null);
    }


    @Override
    public void addBookmark(String title, String url) {
        // Unlike addBookmark(), this adds the bookmark even when the home page is showing.
        if(TextUtils.isEmpty(title) || TextUtils.isEmpty(url)){
            title = TabViewManager.getInstance().getCurrentTitle();
            url =  TabViewManager.getInstance().getCurrentUrl();
        }
        BookmarkManager.getInstance()
                .addBookmark(title, url, -1,
                        1, "url");
    }

    @Override
    public String getTitle() {
        // Both getters read from TabViewManager on each call, so they follow whichever tab is
        // current.
        return  TabViewManager.getInstance().getCurrentTitle();
    }

    @Override
    public String getUrl() {
        return  TabViewManager.getInstance().getCurrentUrl();
    }


}

/*
 * Keeps the browser's open tabs as an ordered list with one current index, and is the single
 * listener every tab reports to. Opening, switching and closing tabs, and back, forward or home
 * moves that flip a tab between its home page and its web page, all end in showCurrent() and then
 * saveTabs(). showCurrent() puts the current tab's view in the container and tells the UiListener,
 * and saveTabs() writes the list as JSON through ConfigManager. restoreTabs() rebuilds that list
 * after init() has emptied it. onTabEvent() records finished pages into history and saves again.
 */
package com.syderex.browser.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.syderex.browser.callback.FullscreenController;
import com.syderex.browser.callback.GestureListener;
import com.syderex.browser.callback.LoadListener;
import com.syderex.browser.callback.PointerListener;
import com.syderex.browser.callback.ScrollController;
import com.syderex.browser.callback.TabEventListener;
import com.syderex.browser.history.HistoryManager;
import com.syderex.browser.impl.TabUrlLoader;
import com.syderex.browser.tabview.Tab;
import com.syderex.browser.tabview.TabView;
import com.syderex.browser.utils.CookieUtils;
import com.syderex.browser.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The browser's tabs: which one is current, opening, switching and closing them, back/forward/home
 * inside a tab, the tab list kept with ConfigManager.setTabList, and history of finished pages.
 * The browser screen hands in its container and listeners with init().
 */
public class TabViewManager implements TabEventListener, ManagerBridge {
    private static final String TAG = "TabViewManager";
    /** History source of a page opened from code (home page links, long-press menus). */
    public static final int SRC_LINK = 0;
    /** History source of a page opened from the address bar's search frame (HistoryView's manage mode lists these). */
    public static final int SRC_ADDRESS = 1;

    /**
     * indexOf on tabInfos compares these by identity, since equals is not overridden. So
     * getTabInfo() must hand back the same instance that createTab stored, or newTab and closeTab
     * lose the tab's position.
     */
    public static class TabInfo {
        public Tab tab;

        public TabInfo(Tab tab) {
            this.tab = tab;
        }

        public int getId() {
            return tab.getId();
        }
    }

    /** The browser screen's side of the tabs: page events of any tab, and the web views' hooks. */
    public interface UiListener extends ScrollController, PointerListener, View.OnLongClickListener {
        /** The current tab changed, it switched between its home page and its web page, or the tab list changed. */
        void onTabChanged(Tab tab);

        void onPageEvent(Tab tab, String url, boolean finished);

        void onProgress(Tab tab, int progress);

        void onReceivedTitle(Tab tab);

        boolean onShowFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params);

        FullscreenController getVideoController();
    }

    /**
     * One instance for the process, made on the first getInstance(). Tabs, ids and listeners
     * outlive any one browser screen, which is why init() resets them.
     */
    private static TabViewManager instance;

    private final List<TabInfo> tabInfos = new ArrayList<>();
    private final TabUrlLoader urlLoader = new TabUrlLoader();
    private int currentIndex = -1;
    /**
     * Tab ids count up from 1 and are never reused, not even across init(). A late event from a
     * destroyed tab therefore can't match a newer tab in findTab().
     */
    private int nextId = 1;
    private Context context;
    private ViewGroup contentFrame;
    private UiListener ui;
    private GestureListener gestureListener;
    private LoadListener loadListener;
    private String userAgent;

    public static synchronized TabViewManager getInstance() {
        if (instance == null) {
            instance = new TabViewManager();
        }
        return instance;
    }

    /**
     * Called by the browser screen once its views exist. Tabs of an earlier screen are dropped;
     * restoreTabs() brings back the saved list.
     */
    public void init(Context context, ViewGroup contentFrame, UiListener ui, GestureListener gestureListener, LoadListener loadListener) {
        // Tabs of an earlier screen were built with its context and listeners, so they are
        // destroyed rather than moved over.
        for (TabInfo info : tabInfos) {
            ((TabView) info.tab).destroy();
        }
        tabInfos.clear();
        currentIndex = -1;
        this.context = context;
        this.contentFrame = contentFrame;
        this.ui = ui;
        this.gestureListener = gestureListener;
        this.loadListener = loadListener;
        userAgent = ConfigManager.getInstance().getUa();
    }

    /**
     * Builds a tab with the next id, the stored user agent and this class as its listener. Its
     * entry goes in at index and later tabs shift right; currentIndex is not touched here, so
     * callers must correct it.
     */
    private TabView createTab(int index) {
        TabView tab = new TabView(context, nextId++, ui, gestureListener, loadListener);
        tab.applySettings(userAgent);
        tab.setTabListener(this);
        tabInfos.add(index, tab.getTabInfo());
        return tab;
    }

    /** Opens a tab showing the home page, after the current one. */
    public Tab newTab(boolean foreground) {
        TabView tab = createTab(currentIndex + 1);
        // The first tab always becomes current. A background tab goes just after the current one,
        // so the current tab keeps its position: with [A, B] and B current at 1, the new tab lands
        // at 2 and currentIndex stays 1.
        if (currentIndex < 0 || foreground) {
            currentIndex = tabInfos.indexOf(tab.getTabInfo());
        } else {
            currentIndex = tabInfos.indexOf(getCurrentTabView().getTabInfo());
        }
        showCurrent(); // the screen shows the new tab count
        saveTabs();
        return tab;
    }

    /** Opens url in a new tab; in the background the current tab stays on screen. */
    public void openInNewTab(String url, boolean fromHome, boolean foreground) {
        // Once the tab is in the list, the URL goes through the same loader as jsShowContent, with
        // no extra headers.
        Tab tab = newTab(foreground);
        urlLoader.onTabLoad(tab, url, null);
    }

    public void openUrlInNewTab(String url, boolean fromHome, boolean foreground) {
        openInNewTab(url, fromHome, foreground);
    }

    /** Opens url in the current tab (home page links, news, bookmarks). */
    public void jsShowContent(String url, Map<String, String> headers) {
        if (getCurrentTab() == null) {
            newTab(true);
        }
        urlLoader.onTabLoad(getCurrentTab(), url, headers);
    }

    /** Opens url in the current tab, recording extra as its history source. */
    public void loadUrl(String url, int extra) {
        if (getCurrentTab() == null) {
            newTab(true);
        }
        // The listener is set again before loading, so the finished page reaches onTabEvent and
        // goes into history with source extra.
        getCurrentTab().setTabListener(this);
        getCurrentTab().loadUrl(url, extra);
    }

    public TabEventListener getTabListener() {
        return this;
    }

    private TabView getCurrentTabView() {
        return currentIndex < 0 || currentIndex >= tabInfos.size() ? null : (TabView) tabInfos.get(currentIndex).tab;
    }

    public Tab getCurrentTab() {
        return getCurrentTabView();
    }

    public int getCurrentTabIndex() {
        return getCurrentTabView() == null ? -1 : currentIndex;
    }

    public int getCurrentTabId() {
        Tab tab = getCurrentTab();
        return tab == null ? -1 : tab.getId();
    }

    public List<TabInfo> getTabInfos() {
        return tabInfos;
    }

    public String getCurrentUrl() {
        Tab tab = getCurrentTab();
        return tab == null ? "" : tab.getUrl();
    }

    public String getCurrentTitle() {
        Tab tab = getCurrentTab();
        return tab == null ? "" : tab.getTitle();
    }

    public boolean isHomePage() {
        Tab tab = getCurrentTab();
        return tab == null || tab.isHomePage();
    }

    public boolean isHomePageShowing() {
        return isHomePage();
    }

    public boolean isPrivateMode() {
        return ConfigManager.getInstance().isPrivacyMode();
    }

    public void switchToTab(Tab tab) {
        for (int i = 0; i < tabInfos.size(); i++) {
            if (tabInfos.get(i).tab == tab) {
                currentIndex = i;
                showCurrent();
                saveTabs();
                return;
            }
        }
    }

    /** Closes a tab; the one after it (or before, for the last) becomes current. The last tab closed leaves a new home tab. */
    public void closeTab(Tab tab) {
        int index = -1;
        for (int i = 0; i < tabInfos.size(); i++) {
            if (tabInfos.get(i).tab == tab) {
                index = i;
            }
        }
        if (index < 0) {
            return;
        }
        // The current tab is captured before removal, so its new position can be found after the
        // list shifts.
        TabView current = getCurrentTabView();
        tabInfos.remove(index);
        ((TabView) tab).destroy();
        // Closing the only tab clears the index and opens a fresh home tab. newTab already shows
        // and saves, so the rest is skipped.
        if (tabInfos.isEmpty()) {
            currentIndex = -1;
            newTab(true);
            return;
        }
        // Closing the current tab moves to the tab that slid into its place, or to the new last
        // one. Closing B in [A, B, C] gives C at 1, and closing C gives B at 1. Closing any other
        // tab keeps the same current tab at its shifted index: closing A with C current gives 1.
        if (current == tab) {
            currentIndex = Math.min(index, tabInfos.size() - 1);
        } else {
            currentIndex = tabInfos.indexOf(current.getTabInfo());
        }
        showCurrent(); // the screen shows the new tab count
        saveTabs();
    }

    /** Puts the current tab's web view into the content container and tells the screen. */
    private void showCurrent() {
        TabView tab = getCurrentTabView();
        if (tab == null) {
            return;
        }
        View view = tab.getView();
        // A view already in the container is left alone. Otherwise the old tab's view is removed,
        // and this view is detached from any other parent first, since Android won't add a view
        // that still has one.
        if (contentFrame != null && view.getParent() != contentFrame) {
            contentFrame.removeAllViews();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            contentFrame.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The screen is told even when the view didn't change, so it hears of every switch, close
        // and home flip.
        if (ui != null) {
            ui.onTabChanged(tab);
        }
    }

    /** Back in the current tab: its page history, then its home page. False when there is nowhere to go. */
    public boolean goBack() {
        TabView tab = getCurrentTabView();
        if (tab == null || !tab.canGoBack()) {
            return false;
        }
        // The view only needs swapping when the move crosses between home page and web page. Moves
        // from page to page are saved later, when the page finishes, through onTabEvent.
        boolean wasHome = tab.isHomePage();
        tab.goBack();
        if (wasHome != tab.isHomePage()) {
            showCurrent();
            saveTabs();
        }
        return true;
    }

    public void goForward() {
        TabView tab = getCurrentTabView();
        if (tab == null || !tab.canGoForward()) {
            return;
        }
        boolean wasHome = tab.isHomePage();
        tab.goForward();
        if (wasHome != tab.isHomePage()) {
            showCurrent();
            saveTabs();
        }
    }

    /**
     * Does nothing when the tab is already home. The stopped page's URL stays with the tab:
     * saveTabs writes it with the home flag set, and restoreTabs reloads it under the home page.
     */
    public void goHome() {
        TabView tab = getCurrentTabView();
        if (tab != null && !tab.isHomePage()) {
            tab.stopLoading();
            tab.showHome();
            showCurrent();
            saveTabs();
        }
    }

    public void setUserAgent(String ua) {
        // Stored so that tabs opened later get it too, then applied to each open tab.
        userAgent = ua;
        for (TabInfo info : tabInfos) {
            ((TabView) info.tab).applySettings(ua);
        }
    }

    /** Applies changed settings (image mode, font size, ad blocking) to every open tab. */
    public void applySettings() {
        // Reruns every tab's applySettings with the stored user agent unchanged, so each tab
        // applies the rest of its settings again.
        setUserAgent(userAgent);
    }

    /** Clears what browsing left behind: cookies, web storage, each tab's cache and history. */
    public void clearData() {
        for (TabInfo info : tabInfos) {
            ((TabView) info.tab).clearData();
        }
        // Cookies are skipped until init() has set a context. WebStorage data is deleted for every
        // WebView in the app, not just the listed tabs.
        if (context != null) {
            CookieUtils.clearCookies(context);
        }
        WebStorage.getInstance().deleteAllData();
    }

    public void onPause() {
        for (TabInfo info : tabInfos) {
            ((TabView) info.tab).onPause();
        }
    }

    public void onResume() {
        for (TabInfo info : tabInfos) {
            ((TabView) info.tab).onResume();
        }
    }

    /** Saves the tabs (page URL, title, home flag, scroll position) and which one is current. */
    public void saveTabs() {
        // In private mode nothing is written, so the list saved earlier stays as it was.
        if (isPrivateMode()) {
            return;
        }
        try {
            // Writes {"current":1,"tabs":[{"url":...,"title":...,"home":false,"scroll":240},...]}.
            // A home tab's title is saved as empty, but its page URL is kept.
            JSONArray tabs = new JSONArray();
            for (TabInfo info : tabInfos) {
                TabView tab = (TabView) info.tab;
                tabs.put(new JSONObject()
                        .put("url", tab.getPageUrl())
                        .put("title", tab.isHomePage() ? "" : tab.getTitle())
                        .put("home", tab.isHomePage())
                        .put("scroll", tab.getScrollY()));
            }
            ConfigManager.getInstance().setTabList(new JSONObject()
                    .put("current", currentIndex).put("tabs", tabs).toString());
        } catch (JSONException e) {
            LogUtils.error(TAG, "saveTabs: " + e);
        }
    }

    /** Reopens the saved tabs; returns false when none were saved. */
    public boolean restoreTabs() {
        // Meant to follow init(), which empties the list; restored tabs are appended after
        // whatever is already there.
        String saved = ConfigManager.getInstance().getTabList();
        if (saved == null || saved.length() == 0) {
            return false;
        }
        try {
            JSONObject list = new JSONObject(saved);
            JSONArray tabs = list.getJSONArray("tabs");
            if (tabs.length() == 0) {
                return false;
            }
            for (int i = 0; i < tabs.length(); i++) {
                JSONObject item = tabs.getJSONObject(i);
                // Appended at the end, so the saved order is kept. Ids are fresh, not the saved
                // ones.
                TabView tab = createTab(tabInfos.size());
                String url = item.optString("url");
                // A tab saved without a URL stays on its home page and loads nothing.
                if (url.length() > 0) {
                    // The scroll position is handed over before the load starts. A tab saved on
                    // home still loads its page first and then shows home above it.
                    tab.setRestoreState(item.optInt("scroll"));
                    tab.loadUrl(url, SRC_LINK);
                    if (item.optBoolean("home")) {
                        tab.showHome();
                    }
                }
            }
            // Clamped into the list: a saved current of 5 with 3 tabs gives 2, and a missing or
            // negative value gives 0. Nothing is saved here; the next change or finished page does
            // that.
            currentIndex = Math.max(0, Math.min(list.optInt("current"), tabInfos.size() - 1));
            showCurrent();
            return true;
        } catch (JSONException e) {
            LogUtils.error(TAG, "restoreTabs: " + e);
            return false;
        }
    }

    private Tab findTab(int tabId) {
        for (TabInfo info : tabInfos) {
            if (info.tab.getId() == tabId) {
                return info.tab;
            }
        }
        return null;
    }

    /** A tab's page started, changed its history, or finished; a finished page goes into history. */
    @Override
    public void onTabEvent(String url, int tabId, boolean finished) {
        // Events from a tab that is already closed find no id and are dropped.
        Tab tab = findTab(tabId);
        if (tab == null) {
            return;
        }
        if (finished) {
            // Only finished http, https (matched by the http prefix) and file pages go to history.
            // Each entry gets the tab's current title and the source its page was opened with.
            if (url != null && (url.startsWith("http") || url.startsWith("file"))) {
                HistoryManager.getInstance().addHistory(url, tab.getTitle(), tab.getPageInfo().getSource());
            }
            // The list is saved on every finished page, so the stored URLs follow navigation
            // inside each tab.
            saveTabs();
        }
        if (ui != null) {
            ui.onPageEvent(tab, url, finished);
        }
    }

    /** Schemes the WebView can't load (tel:, intent:, market: ...) go to the app that handles them, if allowed. */
    @Override
    public boolean handleUrl(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
                || scheme.equals("about") || scheme.equals("javascript") || scheme.equals("data")) {
            return false;
        }
        // Returns true even when the setting is off or no app takes the intent, so these URLs are
        // never loaded in the page.
        if (ConfigManager.getInstance().isOpenThirdPartyApp()) {
            try {
                // intent: URLs carry their own target and extras and are parsed with
                // Intent.parseUri. Any other scheme becomes a plain VIEW of the URI.
                Intent intent = scheme.equals("intent") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        : new Intent(Intent.ACTION_VIEW, uri);
                // The web view's context may not be an Activity, and starting an activity from any
                // other context needs NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException | java.net.URISyntaxException e) {
                LogUtils.error(TAG, "no app for " + url);
            }
        }
        return true;
    }
}

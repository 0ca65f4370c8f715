/*
 * Hosts the single browser screen around the TabViewManager singleton. onCreate measures the
 * screen and builds the address bar, search frame, toolbar, find bar, full-screen and home-page
 * controllers in the order each needs the others. It then restores the saved tabs or opens a new
 * one, and loads the launching intent's URL. Tab events from the manager (switch, page start and
 * finish, progress, title) all end in updateForTab, which picks the home frame or the web content
 * and refreshes the address bar, toolbar and tab count. Listeners registered in onCreate are
 * removed in onDestroy, and tabs are saved on every pause that is not a finish.
 */
package com.syderex.browser.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syderex.browser.R;
import com.syderex.browser.bookmark.BookmarkManager;
import com.syderex.browser.callback.ActionCallback;
import com.syderex.browser.callback.CancelListener;
import com.syderex.browser.callback.FullscreenController;
import com.syderex.browser.callback.RefreshListener;
import com.syderex.browser.callback.SettingsListener;
import com.syderex.browser.callback.TabStateListener;
import com.syderex.browser.callback.ToolbarActions;
import com.syderex.browser.config.AppConfig;
import com.syderex.browser.history.HistoryManager;
import com.syderex.browser.impl.BrowserMenuActions;
import com.syderex.browser.impl.ExitHandler;
import com.syderex.browser.impl.FullscreenVideoHelper;
import com.syderex.browser.impl.SwipeNavigator;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.constants.BrowserConstants;
import com.syderex.browser.search.SearchEngineManager;
import com.syderex.browser.homepage.customlogo.EditLogoView;
import com.syderex.browser.tabview.HomeTabView;
import com.syderex.browser.tabview.Tab;
import com.syderex.browser.tabview.TabView;
import com.syderex.browser.upload.FileChooser;
import com.syderex.browser.utils.NightModeManager;
import com.syderex.browser.utils.PermissionUtils;
import com.syderex.browser.utils.SysUtils;
import com.syderex.browser.view.AddressBarController;
import com.syderex.browser.view.BlankLongClickMenu;
import com.syderex.browser.view.BrowserCallback;
import com.syderex.browser.view.FullScreenController;
import com.syderex.browser.view.ImageLongClickMenu;
import com.syderex.browser.view.LinkLongClickMenu;
import com.syderex.browser.view.SearchFrame;
import com.syderex.browser.view.SearchPage;
import com.syderex.browser.view.TabPage;
import com.syderex.browser.view.TabPageListener;
import com.syderex.browser.view.ToolbarBottomController;
import com.syderex.browser.view.ToolbarMenuView;
import com.syderex.browser.view.WebPageLongClickMenu;
import com.syderex.business.search.view.QuickInputView;

/**
 * The browser screen: address bar, the current tab's page or its home page, the bottom toolbar,
 * the tab switcher, search, find in page, menus and full screen. A URL comes in with the extra
 * "com.syderex.browser.BrowserActivity.goto" or as the VIEW data, at start and through
 * onNewIntent.
 */
public class BrowserActivity extends AppCompatActivity implements TabViewManager.UiListener, ToolbarActions,
        TabStateListener, BrowserCallback, TabPageListener, SettingsListener {
    /**
     * Checked first: a non-empty value wins over the VIEW data and over a web-search query.
     */
    public static final String EXTRA_GOTO = "com.syderex.browser.BrowserActivity.goto";
    /**
     * Optional source code passed on to loadUrl; without it the load counts as
     * TabViewManager.SRC_LINK.
     */
    public static final String EXTRA_TYPE_FROM = "com.syderex.browser.BrowserActivity.type.from";

    private ViewGroup rootLayout;
    private ViewGroup contentFrame;
    private View homeFrame;
    /**
     * The tab switcher overlay; multiWindowList holds one TabPage per open tab and is rebuilt on
     * every openMultiWindow.
     */
    private View multiWindowLayout;
    private LinearLayout multiWindowList;
    /**
     * Shows the number of open tabs and is rewritten by updateForTab.
     */
    private TextView tabCountText;

    private AddressBarController addressBar;
    private ToolbarBottomController toolbar;
    private ToolbarMenuView toolbarMenuView;
    private SearchFrame searchFrame;
    private SearchPage searchPage;
    private FullScreenController fullScreen;
    private SwipeNavigator swipeNavigator;
    private HomeTabView homeTabView;
    private FullscreenVideoHelper videoHelper;
    private BrowserMenuActions menuActions;
    /**
     * Used only when back has nowhere else to go; see onBackPressed.
     */
    private final ExitHandler exitHandler = new ExitHandler();
    // a bookmark added or removed (menu, address bar, bookmarks screen) updates the address bar's state
    private final RefreshListener bookmarkListener = new RefreshListener() {
        @Override
        public void onRefresh() {
            // The URL is read when the change arrives, so the bookmark state follows whichever tab
            // is current at that moment.
            addressBar.updateBookmarkState(TabViewManager.getInstance().getCurrentUrl());
        }
    };
    /**
     * Replaced on every onShowFileChooser and kept so onActivityResult can hand the picker's
     * result back; it is null until the first request.
     */
    private FileChooser fileChooser;
    /**
     * Set by showNewsList and the feed request methods, cleared by hideNewsList, and read through
     * isNewsListShown.
     */
    private boolean newsListShown;
    /**
     * Last touch position reported by onPointer; onLongClick shows its popup there.
     */
    private float pointerX;
    private float pointerY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        // Applies the saved full-screen preference at start; later toggles arrive through
        // onBooleanSetting.
        SysUtils.setFullScreen(this, ConfigManager.getInstance().isFullScreen());
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screen size and touch slop are stored globally here; openMultiWindow reads the size for
        // the thumbnails' aspect ratio.
        AppConfig.screenWidth = metrics.widthPixels;
        AppConfig.screenHeight = metrics.heightPixels;
        AppConfig.touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        rootLayout = findViewById(R.id.browser_root);
        contentFrame = findViewById(R.id.content_frame);
        homeFrame = findViewById(R.id.home_frame);
        multiWindowLayout = findViewById(R.id.multi_window_layout);
        multiWindowList = findViewById(R.id.multi_window_list);
        tabCountText = findViewById(R.id.tv_tab_count);
        // The switcher is hidden first, then the manager opens a new tab.
        findViewById(R.id.btn_new_tab).setOnClickListener(v -> {
            hideTabSwitcher();
            TabViewManager.getInstance().newTab(true);
        });
        findViewById(R.id.btn_multi_back).setOnClickListener(v -> hideTabSwitcher());

        HistoryManager.getInstance().init(this);
        SearchEngineManager.getInstance().init();
        // Order matters below. searchFrame must exist before the address bar and toolbar take it.
        // addressBar, toolbar and searchPage must exist before fullScreen binds them. fullScreen
        // and swipeNavigator must exist before homeTabView and the tab manager receive them. A
        // reordered line would pass null.
        swipeNavigator = new SwipeNavigator(this);
        searchFrame = findViewById(R.id.search_frame);
        searchFrame.setCallbacks(this, (QuickInputView) findViewById(R.id.quick_input_view));
        addressBar = new AddressBarController(this, contentFrame, searchFrame);
        addressBar.initViews();
        // When the menu actions fire this callback, the tab manager's data is cleared.
        menuActions = new BrowserMenuActions(this, new ActionCallback() {
            @Override
            public void onAction() {
                TabViewManager.getInstance().clearData();
            }
        });
        toolbarMenuView = findViewById(R.id.toolbar_menu_view);
        toolbarMenuView.init(this, menuActions, null);
        toolbar = new ToolbarBottomController(this, this, searchFrame, toolbarMenuView);
        searchPage = new SearchPage(this, this, contentFrame);
        fullScreen = new FullScreenController(this);
        fullScreen.bindViews(addressBar, toolbar, searchPage);
        videoHelper = new FullscreenVideoHelper(this);
        homeTabView = new HomeTabView(rootLayout, this);
        homeTabView.bind(TabViewManager.getInstance(), searchFrame, swipeNavigator, fullScreen, new EditLogoView(this));
        // Both listeners are removed again in onDestroy, so the singletons do not keep a destroyed
        // activity alive.
        ConfigManager.getInstance().addListener(this);
        BookmarkManager.getInstance().addListener(bookmarkListener);

        TabViewManager manager = TabViewManager.getInstance();
        // Initialised once every controller it receives exists.
        manager.init(this, contentFrame, this, swipeNavigator, fullScreen);
        // restoreTabs returning false means no saved tabs came back, so a fresh tab is opened and
        // there is a current tab.
        if (!manager.restoreTabs()) {
            manager.newTab(true);
        }
        // Handled after the tabs exist, so the intent's URL loads into a current tab.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent rather than the one that started the
        // activity.
        setIntent(intent);
        handleIntent(intent);
    }

    /** Opens the URL the intent carries (or searches its query) in the current tab. */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String url = intent.getStringExtra(EXTRA_GOTO);
        // The VIEW data is used only when the goto extra is missing or empty.
        if (TextUtils.isEmpty(url) && Intent.ACTION_VIEW.equals(intent.getAction())) {
            url = intent.getDataString();
        }
        // A web-search intent becomes a search URL of the current engine. An empty query, or any
        // exception while building the URL, leaves url null, so nothing loads.
        if (TextUtils.isEmpty(url) && Intent.ACTION_WEB_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            try {
                url = TextUtils.isEmpty(query) ? null : SearchEngineManager.getInstance().buildSearchUrl(query);
            } catch (Exception e) {
                url = null;
            }
        }
        // With no URL the screen stays as restored. Otherwise the switcher closes, the URL loads
        // in the current tab, and the UI refreshes at once rather than waiting for the first page
        // event.
        if (!TextUtils.isEmpty(url)) {
            hideTabSwitcher();
            TabViewManager.getInstance().loadUrl(url, intent.getIntExtra(EXTRA_TYPE_FROM, TabViewManager.SRC_LINK));
            updateForTab(TabViewManager.getInstance().getCurrentTab());
        }
    }

    /** Shows the tab's home page or its web page, and its URL, title and navigation state. */
    private void updateForTab(Tab tab) {
        // A null tab leaves the screen unchanged.
        if (tab == null) {
            return;
        }
        String url = tab.getUrl();
        if (tab.isHomePage()) {
            // The home frame shows while the web content is INVISIBLE and keeps its place in the
            // layout; the other branch removes the home frame with GONE.
            homeFrame.setVisibility(View.VISIBLE);
            contentFrame.setVisibility(View.INVISIBLE);
            addressBar.refreshUrlText(url);
        } else {
            homeFrame.setVisibility(View.GONE);
            contentFrame.setVisibility(View.VISIBLE);
            // in full screen the bars stay away while the button shows, until it is tapped
            if (!ConfigManager.getInstance().isFullScreen() || fullScreen.isButtonHidden()) {
                addressBar.needShowAddress(true);
            }
            addressBar.refreshUrlText(url);
            // When refreshUrlText leaves the field empty, the raw URL is filled in so the bar has
            // text on a web page.
            if (TextUtils.isEmpty(addressBar.urlText.getText())) {
                addressBar.setUrlText(url);
            }
            addressBar.updateBookmarkState(url);
        }
        // Forward availability comes from the tab; the last argument is false on a home page.
        toolbar.updateNavButtons(false, url, tab.canGoForward(), !tab.isHomePage());
        toolbar.updateViewVisibility();
        tabCountText.setText(String.valueOf(TabViewManager.getInstance().getTabInfos().size()));
    }

    private boolean isCurrent(Tab tab) {
        // Compares identity: events from background tabs still arrive, and this check keeps them
        // out of the visible UI.
        return tab == TabViewManager.getInstance().getCurrentTab();
    }

    @Override
    public void onTabChanged(Tab tab) {
        updateForTab(tab);
    }

    @Override
    public void onPageEvent(Tab tab, String url, boolean finished) {
        // Styling runs for any tab that finishes, current or not, before the current-tab check
        // below. Night mode takes precedence over a nonzero eye mode.
        if (finished) {
            // a finished page gets the style of the modes that are on
            ConfigManager config = ConfigManager.getInstance();
            if (config.isNightMode()) {
                NightModeManager.getInstance().dimTab(((TabView) tab).getWebViewController());
            } else if (config.getEyeMode() != 0) {
                NightModeManager.getInstance().applyNightModeToTab(((TabView) tab).getWebViewController());
            }
        }
        if (!isCurrent(tab)) {
            return;
        }
        updateForTab(tab);
        // A home page shows no load progress or page title in the address bar.
        if (tab.isHomePage()) {
            return;
        }
        // A finished load maps to 100 and not loading; a started load maps to 0 and loading.
        addressBar.getToolbarController().onLoadingChanged(finished ? 100 : 0, !finished);
        if (finished) {
            // Once the page has loaded, its title replaces the URL text.
            addressBar.setUrlText(tab.getTitle());
            fullScreen.onLoad();
        }
    }

    @Override
    public void onProgress(Tab tab, int progress) {
        // Progress from background tabs or home pages is ignored.
        if (isCurrent(tab) && !tab.isHomePage()) {
            addressBar.getToolbarController().onProgressChanged(progress, false);
        }
    }

    @Override
    public void onReceivedTitle(Tab tab) {
        if (isCurrent(tab) && !tab.isHomePage()) {
            addressBar.setUrlText(tab.getTitle());
        }
    }

    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        // A new chooser is made per request and kept for onActivityResult. Returning true tells
        // the WebView that the callback will be answered.
        fileChooser = new FileChooser(this, callback, params);
        fileChooser.onShowFileChooser(callback, params);
        return true;
    }

    @Override
    public FullscreenController getVideoController() {
        return videoHelper;
    }

    // ScrollController: the address bar leaves while the page is read downwards and comes back
    // when it is scrolled up or is at its top (not in full-screen mode, where the button rules).
    @Override
    public void onScrolledUp() {
        // The full-screen setting and a home page both leave the bar as it is.
        if (!ConfigManager.getInstance().isFullScreen() && !TabViewManager.getInstance().isHomePage()) {
            addressBar.needShowAddress(true);
        }
    }

    @Override
    public void onAtTop() {
        // Reaching the top behaves like scrolling up.
        onScrolledUp();
    }

    @Override
    public void onScrolledDown() {
        if (!ConfigManager.getInstance().isFullScreen() && !TabViewManager.getInstance().isHomePage()) {
            addressBar.hideAnimated();
        }
    }

    @Override
    public void onScrollSettled() {
    }

    @Override
    public void onPointer(float x, float y) {
        // Only stored here; used as the popup position on the next long press.
        pointerX = x;
        pointerY = y;
    }

    /** Long press on a page: the menu for the image, the link or the page under the finger. */
    @Override
    public boolean onLongClick(View v) {
        WebView.HitTestResult result = ((WebView) v).getHitTestResult();
        Tab tab = TabViewManager.getInstance().getCurrentTab();
        Bitmap shot = tab.getScreenshot();
        // A missing hit result becomes UNKNOWN_TYPE and falls to the page-menu branch.
        int type = result == null ? WebView.HitTestResult.UNKNOWN_TYPE : result.getType();
        String extra = result == null ? null : result.getExtra();
        // the WebView fills the focused node's link ("url") and its text ("title") at once
        Message href = new Handler(getMainLooper()).obtainMessage();
        ((WebView) v).requestFocusNodeHref(href);
        // The menu is chosen by hit type: a plain image, an image inside a link, a text link, or
        // anything else. The last case gets the page menu, whose cancel listener shares the
        // current page.
        PopupWindow menu;
        if (type == WebView.HitTestResult.IMAGE_TYPE) {
            menu = new ImageLongClickMenu(this, extra, null, null, shot);
        } else if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            menu = new WebPageLongClickMenu(this, extra, href.getData().getString("url"), tab.getUrl(), tab.getTitle(),
                    href.getData().getString("title"), shot);
        } else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            menu = new LinkLongClickMenu(this, extra, href.getData().getString("title"), tab.getTitle(), shot);
        } else if (type == WebView.HitTestResult.EDIT_TEXT_TYPE) {
            // Returning false for an editable field leaves the long press to the WebView, so its
            // own text selection runs.
            return false;
        } else {
            menu = new BlankLongClickMenu(this, tab.getUrl(), tab.getTitle(), shot, new CancelListener() {
                @Override
                public void onCancel() {
                    menuActions.shareCurrentPage();
                }
            });
        }
        // NO_GRAVITY makes x and y absolute offsets within the window of rootLayout; the point is
        // the last one reported by onPointer.
        menu.showAtLocation(rootLayout, Gravity.NO_GRAVITY, (int) pointerX, (int) pointerY);
        return true;
    }

    // ToolbarActions

    @Override
    public void goBack() {
        TabViewManager.getInstance().goBack();
    }

    @Override
    public void goForward() {
        TabViewManager.getInstance().goForward();
    }

    @Override
    public void goHome() {
        TabViewManager.getInstance().goHome();
    }

    @Override
    public void openMenu() {
        // The same button both opens and closes the menu.
        if (toolbarMenuView.isShown()) {
            toolbarMenuView.hide();
        } else {
            toolbarMenuView.show();
        }
    }

    @Override
    public void openMultiWindow() {
        // Rebuilt from scratch each time, so tabs opened or closed since the last opening are
        // reflected.
        multiWindowList.removeAllViews();
        // The thumbnail ratio is height over width, e.g. 2400/1080 ≈ 2.22. An unmeasured width of
        // 0 falls back to 1.6 and avoids dividing by zero.
        float scale = AppConfig.screenWidth > 0 ? (float) AppConfig.screenHeight / AppConfig.screenWidth : 1.6f;
        for (TabViewManager.TabInfo info : TabViewManager.getInstance().getTabInfos()) {
            TabPage page = new TabPage(this);
            page.bind(info.tab, this, scale, false);
            multiWindowList.addView(page);
        }
        multiWindowLayout.setVisibility(View.VISIBLE);
    }

    private void hideTabSwitcher() {
        multiWindowLayout.setVisibility(View.GONE);
    }

    private Tab findTab(TabPage page) {
        // Linear search by id over the current tab list; returns null if the page's tab is no
        // longer there.
        for (TabViewManager.TabInfo info : TabViewManager.getInstance().getTabInfos()) {
            if (info.tab.getId() == page.getTabId()) {
                return info.tab;
            }
        }
        return null;
    }

    /** TabPage calls this when its close button or a swipe takes the page away: the tab closes. */
    @Override
    public void onPageOpened(TabPage page) {
        Tab tab = findTab(page);
        // The page is removed from the list even when its tab was not found.
        multiWindowList.removeView(page);
        if (tab != null) {
            TabViewManager.getInstance().closeTab(tab);
        }
        if (multiWindowList.getChildCount() == 0) {
            // the last tab closed: the new home tab is shown
            hideTabSwitcher();
        }
        // The remaining pages redraw their background after the removal.
        for (int i = 0; i < multiWindowList.getChildCount(); i++) {
            ((TabPage) multiWindowList.getChildAt(i)).updateBackground();
        }
    }

    /** TabPage calls this on a tap: that tab becomes current. */
    @Override
    public void onPageClosed(TabPage page) {
        Tab tab = findTab(page);
        // The switcher is hidden first, then the tapped tab becomes current.
        hideTabSwitcher();
        if (tab != null) {
            TabViewManager.getInstance().switchToTab(tab);
        }
    }

    /**
     * The search frame opens a URL (mode 2) or a search (mode 5) in the current tab; history records
     * it as an address visit, which the search frame's 访问历史 tab lists.
     */
    @Override
    public void onUrlChosen(int mode, String url, boolean fromSearch) {
        // Both frames are made visible, and updateForTab below then hides the one that does not
        // fit the loaded tab. The load is always marked SRC_ADDRESS.
        homeFrame.setVisibility(View.VISIBLE);
        contentFrame.setVisibility(View.VISIBLE);
        TabViewManager.getInstance().loadUrl(url, TabViewManager.SRC_ADDRESS);
        updateForTab(TabViewManager.getInstance().getCurrentTab());
    }

    // BrowserCallback: find in page

    private WebView currentWebView() {
        Tab tab = TabViewManager.getInstance().getCurrentTab();
        // Null when there is no current tab; otherwise the tab's view is taken to be a WebView.
        return tab == null ? null : (WebView) ((TabView) tab).getView();
    }

    @Override
    public void onFindTextChanged(String text) {
        Tab tab = TabViewManager.getInstance().getCurrentTab();
        // Matching runs through the tab's client listener, and the count arrives through the
        // FindListener.
        if (tab != null) {
            ((TabView) tab).getClientListener().findAll(text, new WebView.FindListener() {
                @Override
                public void onFindResultReceived(int active, int count, boolean done) {
                    // Only the final report updates the count; intermediate reports are ignored.
                    if (done) {
                        // active is zero-based, so it is shown plus one: active 0 of 5 matches
                        // shows 1 of 5, and no matches shows 0 of 0.
                        searchPage.updateResultCount(count == 0 ? 0 : active + 1, count);
                    }
                }
            });
        }
    }

    @Override
    public void onFindNext() {
        WebView view = currentWebView();
        if (view != null) {
            // true steps forward; onFindPrevious passes false to step back.
            view.findNext(true);
        }
    }

    @Override
    public void onFindPrevious() {
        WebView view = currentWebView();
        if (view != null) {
            view.findNext(false);
        }
    }

    @Override
    public void onFindClosed() {
        WebView view = currentWebView();
        if (view != null) {
            // Removes the match highlighting when the find bar closes.
            view.clearMatches();
        }
    }

    public void showPageSearch() {
        searchPage.showAndFocus();
    }

    public boolean isNewsListShown() {
        return newsListShown;
    }

    public void showNewsList() {
        newsListShown = true;
        homeTabView.refreshCurrentNews();
    }

    public void hideNewsList() {
        newsListShown = false;
    }

    /** Called before each next page of news is requested. */
    public void onFeedPageRequested() {
        // Also reached through onFeedRequest and showSettingPerStart, which only forward here.
        newsListShown = true;
    }

    public void onFeedRequest() {
        onFeedPageRequested();
    }

    public void showSettingPerStart() {
        onFeedPageRequested();
    }

    // Settings the open tabs follow

    @Override
    public void onIntSetting(String key, int value) {
        // Image-loading and font-size changes are re-applied to the open tabs.
        if ("ENABLE_IMG".equals(key) || "FONT_SIZE".equals(key)) {
            TabViewManager.getInstance().applySettings();
        } else if (BrowserConstants.SEARCH_ENGINE.equals(key)) {
            // The new engine value updates both the search frame's and the address bar's engine
            // icon.
            searchFrame.refreshEngineIcon(value);
            addressBar.refreshSearchEngineIcon(value);
        } else if ("EYE_MODE".equals(key)) {
            // Every open tab gets the new eye mode value, not only the current tab.
            for (TabViewManager.TabInfo info : TabViewManager.getInstance().getTabInfos()) {
                NightModeManager.getInstance().applyNightModeToTabView(((TabView) info.tab).getWebViewController(), value, true);
            }
        }
    }

    @Override
    public void onStringSetting(String key, String value) {
    }

    @Override
    public void onBooleanSetting(String key, boolean value) {
        // Toggling ad blocking re-applies the tabs' settings.
        if ("ENABLE_AD_BLOCK".equals(key)) {
            TabViewManager.getInstance().applySettings();
        } else if ("ENABLE_FULL_SCREEN".equals(key)) {
            SysUtils.setFullScreen(this, value);
        } else if ("PRIVACY_MODE".equals(key)) {
            toolbar.setPrivacyLogoVisible(value);
        } else if ("ENABLE_NIGHT_MODE".equals(key)) {
            // When on, each tab is dimmed; when off, applyNightModeToTab runs on each tab. After
            // that, the address bar, home page and search frame follow the new value.
            for (TabViewManager.TabInfo info : TabViewManager.getInstance().getTabInfos()) {
                if (value) {
                    NightModeManager.getInstance().dimTab(((TabView) info.tab).getWebViewController());
                } else {
                    NightModeManager.getInstance().applyNightModeToTab(((TabView) info.tab).getWebViewController());
                }
            }
            addressBar.applyNightMode(value);
            homeTabView.applyNightMode(value);
            searchFrame.applyNightMode(value);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the first open item in this order: tab switcher, search frame, find bar,
        // menu. Otherwise it walks the tab history, and only when that fails does it ask to exit.
        if (multiWindowLayout.getVisibility() == View.VISIBLE) {
            hideTabSwitcher();
        } else if (searchFrame.getVisibility() == View.VISIBLE) {
            searchFrame.hideSelf(true);
            // The address bar and toolbar are refreshed for the tab the search frame covered.
            updateForTab(TabViewManager.getInstance().getCurrentTab());
        } else if (searchPage.isShowing()) {
            searchPage.closeIfShowing();
        } else if (toolbarMenuView.handleBack()) {
            return;
        } else if (!TabViewManager.getInstance().goBack()) {
            // At a home page with nowhere to go back: the exit request (dialog or second press).
            exitHandler.requestExit(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.handlePermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null when no chooser was shown, so unrelated results are dropped here.
        if (fileChooser != null) {
            fileChooser.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TabViewManager.getInstance().onResume();
        homeTabView.onResume();
    }

    @Override
    protected void onPause() {
        // Tabs are paused before their list is saved.
        TabViewManager.getInstance().onPause();
        if (!isFinishing()) {
            // on exit ExitHandler has emptied the saved tab list: the tabs are not kept
            TabViewManager.getInstance().saveTabs();
        }
        homeTabView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate registered or created: the home view, full-screen listener,
        // settings and bookmark listeners, and video helper.
        homeTabView.onDestroy();
        fullScreen.removeListener();
        ConfigManager.getInstance().removeListener(this);
        BookmarkManager.getInstance().removeListener(bookmarkListener);
        videoHelper.release();
        super.onDestroy();
    }
}

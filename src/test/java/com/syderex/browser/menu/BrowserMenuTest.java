/*
 * Tests each job of the browser screen's menu by acting as the user would: it opens the menu from
 * the toolbar button, taps a button and checks the outcome. start() builds the screen on an
 * optional URL and reports a finished load with a title by calling the WebView's clients in the
 * order a real load does. restart() destroys the screen, re-reads the stored settings and builds a
 * blank screen, so a setting shown after it must have been stored. Some tests stand in for parts
 * of the system: a loopback HTTP server for page saving, a proxy around the WebView engine for
 * find-in-page, and dialog and popup shadows for choosing rows.
 */
package com.syderex.browser.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.syderex.browser.R;
import com.syderex.browser.activity.BrowserActivity;
import com.syderex.browser.bookmark.BookmarkActivity;
import com.syderex.browser.bookmark.BookmarkManager;
import com.syderex.browser.cropedit.CropEditActivity;
import com.syderex.browser.download.DownloadActivity;
import com.syderex.browser.download.savedpage.SavedPageConstants;
import com.syderex.browser.history.HistoryDatabase;
import com.syderex.browser.homepage.customlogo.CustomLogoManager;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.setting.AdBlockSettingActivity;
import com.syderex.browser.setting.SettingActivity;
import com.syderex.browser.tabview.Tab;
import com.syderex.browser.tabview.TabView;
import com.syderex.browser.utils.NightModeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Issue 7: each job of the browser menu, opened with the menu button of the browser screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowserMenuTest {
    /**
     * A fixed page URL; start(A) loads it with the title that the add panel and shortcut
     * assertions expect.
     */
    private static final String A = "http://a.example/";
    private ActivityController<BrowserActivity> controller;
    /**
     * The current browser screen; start() sets it again each time a screen is built.
     */
    private BrowserActivity a;

    @Before
    public void setUp() {
        // Makes the config singleton read the stored settings before a test changes any of them.
        ConfigManager.getInstance().loadConfig();
    }

    private void start(String url) {
        Intent intent = new Intent();
        if (url != null) {
            intent.putExtra(BrowserActivity.EXTRA_GOTO, url);
        }
        // With a URL, the intent's EXTRA_GOTO makes the screen open that page; with null, the
        // screen starts on its home page.
        controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        a = controller.get();
        idle();
        if (url != null) {
            // Robolectric's WebView loads nothing by itself, so the page's callbacks are faked to
            // make the screen see a loaded page titled as page A.
            finishLoad(url, "页面A");
        }
    }

    /** A restart: the stored settings are read again and the screen is built anew. */
    private void restart() {
        controller.pause().stop().destroy();
        // Settings are reloaded before the new screen is built so that it reads them from storage
        // and not from the old in-memory values.
        ConfigManager.getInstance().loadConfig();
        start(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebView webView() {
        return (WebView) ((TabView) TabViewManager.getInstance().getCurrentTab()).getView();
    }

    /** What the WebView reports when it has loaded url with that title. */
    private void finishLoad(String url, String title) {
        WebView view = webView();
        // The entry is pushed to the shadow's history before the callbacks, so the page counts as
        // loaded. Then started, title and finished are sent in the same order as a real load.
        shadowOf(view).pushEntryToHistory(url);
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        idle();
    }

    /** The user opens the menu with the toolbar's menu button and taps one of its buttons. */
    private void menu(int button) {
        a.findViewById(R.id.rl_menu).performClick();
        idle();
        // Fails early if the toolbar button did not open the menu, so a later missing button is
        // not mistaken for a menu fault.
        assertTrue(a.findViewById(R.id.toolbar_menu_view).isShown());
        a.findViewById(button).performClick();
        idle();
    }

    private static void pickRow(Dialog dialog, int row) {
        ListView list = dialog.findViewById(R.id.common_list);
        // Row is used as both position and id. The dialog list has to be laid out already for
        // getChildAt(row) to return a view.
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
    }

    @Test
    public void bookmarkLogoAndShortcutFromTheAddPanel() {
        start(A);
        menu(R.id.btn_add_bookmark);
        assertTrue(a.findViewById(R.id.add_fav_menu_view).isShown());
        assertEquals("页面A", ((TextView) a.findViewById(R.id.addfav_title)).getText().toString());
        a.findViewById(R.id.btn_add_fav).performClick();
        // The bookmark is written at once; no idle is needed before the check.
        assertTrue(BookmarkManager.getInstance().isUrlExist(A));
        // the address bar's menu now offers to take the bookmark away
        a.findViewById(R.id.tool_bar_more).performClick();
        android.widget.ListPopupWindow more = shadowOf(a.getApplication()).getLatestListPopupWindow();
        // Once the page is bookmarked, the first item of the address bar's popup offers to remove
        // the bookmark.
        assertEquals(a.getString(R.string.menu_item_cancel_bookmark), more.getListView().getAdapter().getItem(0));
        more.dismiss();

        int logos = CustomLogoManager.getInstance().getLogoCount();
        menu(R.id.btn_add_bookmark);
        a.findViewById(R.id.btn_add_logo).performClick();
        // Adding the page to the home logos raises the logo count by one.
        assertEquals(logos + 1, CustomLogoManager.getInstance().getLogoCount());

        menu(R.id.btn_add_bookmark);
        a.findViewById(R.id.btn_add_shortcut).performClick();
        assertEquals(a.getString(R.string.add_shortcut_successful), ShadowToast.getTextOfLatestToast());
        // The pinned shortcut's short label is taken from the page title.
        assertEquals("页面A", a.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0)
                .getShortLabel().toString());
    }

    @Test
    public void shareAndSavePageFromTheMenu() throws Exception {
        // Port 0 lets the system choose a free loopback port. The handler answers every request to
        // /page with the fixed HTML body, which the saved file must match.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/page", exchange -> {
            byte[] body = "<html>saved</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
            start(url);
            menu(R.id.btn_share);
            // Sharing starts a chooser whose wrapped send intent carries the page URL in its text.
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(url));

            menu(R.id.btn_save_web);
            // The saved file is named after the page title with an .html extension and is put in
            // the saved-page folder.
            File file = new File(SavedPageConstants.getSavedPageDir(a), "页面A.html");
            // Saving runs in the background: this waits up to five seconds for the file to appear,
            // then 100 ms more so the write can finish before the file is read.
            for (int i = 0; i < 100 && !file.exists(); i++) {
                Thread.sleep(50);
            }
            Thread.sleep(100);
            assertEquals("<html>saved</html>", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } finally {
            // Stopped in finally so that the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void findInPageFromTheAddressBarMenuShowsTheCount() {
        start(A);
        // The WebView's engine: records the find calls and keeps the listener it is handed.
        final List<String> calls = new ArrayList<>();
        final WebView.FindListener[] listener = new WebView.FindListener[1];
        WebView view = webView();
        // WebView hands find calls to its internal engine object. The field is swapped for a
        // dynamic proxy built on the hidden WebViewProvider interface, which has to be loaded by
        // name.
        final Object engine = ReflectionHelpers.getField(view, "mProvider");
        Class<?> type = ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.webkit.WebViewProvider");
        ReflectionHelpers.setField(view, "mProvider", Proxy.newProxyInstance(type.getClassLoader(),
                new Class<?>[]{type}, (proxy, method, args) -> {
                    // The proxy keeps the find listener the screen installs, so the test can
                    // report results by hand. It logs each find call and clearMatches with its
                    // first argument, and forwards every call to the original engine.
                    if (method.getName().equals("setFindListener")) {
                        listener[0] = (WebView.FindListener) args[0];
                    } else if (method.getName().startsWith("find") || method.getName().equals("clearMatches")) {
                        calls.add(method.getName() + (args == null ? "" : ":" + args[0]));
                    }
                    return method.invoke(engine, args);
                }));

        a.findViewById(R.id.tool_bar_more).performClick();
        // Item 3 of the address bar's popup opens find in page.
        shadowOf(a.getApplication()).getLatestListPopupWindow().performItemClick(3);
        idle();
        assertTrue(a.findViewById(R.id.search_page_top).isShown());
        ((TextView) a.findViewById(R.id.edit_text_search_page)).setText("lemon");
        // Reports match 0 of 3, search done. The count shows the zero-based ordinal plus one, so
        // 1/3, and previous is disabled at the first match.
        listener[0].onFindResultReceived(0, 3, true);
        TextView count = a.findViewById(R.id.search_page_result_tv);
        assertEquals("1/3", count.getText().toString());
        assertFalse(a.findViewById(R.id.search_page_prev_layout).isEnabled());
        a.findViewById(R.id.search_page_next_layout).performClick();
        a.findViewById(R.id.search_page_prev_layout).performClick();
        a.findViewById(R.id.tv_close_search_page).performClick();
        // Typing starts findAllAsync with the text; next and previous map to findNext true and
        // false. Closing the bar clears the matches.
        assertEquals("[findAllAsync:lemon, findNext:true, findNext:false]", calls.subList(0, 3).toString());
        assertTrue(calls.contains("clearMatches"));
        assertFalse(a.findViewById(R.id.search_page_top).isShown());
    }

    @Test
    public void modesFromTheMenuAreShownAgainAfterARestart() {
        // Privacy mode is forced off first, so the menu tap turns it on whatever an earlier run
        // stored.
        ConfigManager.getInstance().setPrivacyModeFlag(false);
        start(A);
        menu(R.id.btn_night_mode);
        menu(R.id.btn_privacy_mode);
        assertTrue(a.findViewById(R.id.iv_privacy_logo).isShown());
        TabViewManager.getInstance().loadUrl("http://secret.example/", TabViewManager.SRC_LINK);
        finishLoad("http://secret.example/", "秘密");
        assertEquals(NightModeManager.dimAlpha, webView().getAlpha(), 0f); // a page loaded in night mode is dimmed
        // The page loaded in privacy mode is not recorded, so page A stays the latest history
        // entry.
        assertEquals(A, HistoryDatabase.getInstance().queryRecentHistory(10, true).get(0).url);
        menu(R.id.btn_fullscreen);
        menu(R.id.btn_font_size);
        // Picks row 2 of the font size dialog; after the restart the stored font size must read 1.
        pickRow(ShadowDialog.getLatestDialog(), 2);
        menu(R.id.btn_eye_mode);
        assertTrue(a.findViewById(R.id.root_eye_view).isShown());
        // Pink eye mode is stored as eye mode 2; choosing always-on images below is stored as
        // image mode 1.
        a.findViewById(R.id.btn_eye_pink).performClick();
        idle();
        menu(R.id.btn_no_img);
        a.findViewById(R.id.item_on_img_always).performClick();
        idle();

        restart();
        ConfigManager config = ConfigManager.getInstance();
        assertTrue(config.isNightMode());
        // Night mode applies on page load, so a page is loaded again after the restart before the
        // dim alpha is checked.
        finishLoad(A, "页面A");
        assertEquals(NightModeManager.dimAlpha, webView().getAlpha(), 0f);
        assertTrue(config.isFullScreen());
        assertEquals(1, config.getFontSize());
        assertEquals(2, config.getEyeMode());
        assertEquals(1, config.getImgMode());
        assertTrue(a.findViewById(R.id.iv_privacy_logo).isShown());
        // a second tap turns each back
        menu(R.id.btn_night_mode);
        menu(R.id.btn_privacy_mode);
        menu(R.id.btn_no_img);
        assertFalse(config.isNightMode());
        assertFalse(a.findViewById(R.id.iv_privacy_logo).isShown());
        assertEquals(0, config.getImgMode());
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        start(A);
        int[] buttons = {R.id.btn_setting, R.id.btn_download, R.id.btn_favorite_history, R.id.btn_ad_block,
                R.id.btn_screen_shot};
        Class<?>[] screens = {SettingActivity.class, DownloadActivity.class, BookmarkActivity.class,
                AdBlockSettingActivity.class, CropEditActivity.class};
        // buttons and screens are paired by index. Each tap has to start exactly that screen,
        // which is read and removed from the shadow's queue of started activities.
        for (int i = 0; i < buttons.length; i++) {
            menu(buttons[i]);
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void exitByBackAtHomeWithClearOnExitEmptiesTabsAndHistory() {
        // With never-remind off, Back on the home page shows the exit dialog in place of the
        // press-again toast.
        ConfigManager.getInstance().setExitNeverRemind(false);
        start(A);
        TabViewManager.getInstance().openInNewTab("http://b.example/", false, false);
        idle();
        // The new tab's page was never finished, so only page A is in the history.
        assertEquals(1, HistoryDatabase.getInstance().queryRecentHistory(10, true).size());
        // Back leaves page A for the home page. Only the next Back, at home, brings up the exit
        // dialog.
        a.onBackPressed();
        idle();
        assertTrue(TabViewManager.getInstance().isHomePage());
        exitTogglingClearAndNeverRemind();
        assertTrue(a.isFinishing());

        restart();
        // After clear-on-exit the restarted screen has a single tab on the home page and no
        // history.
        assertEquals(1, TabViewManager.getInstance().getTabInfos().size());
        assertTrue(TabViewManager.getInstance().isHomePage());
        assertEquals(0, HistoryDatabase.getInstance().queryRecentHistory(10, true).size());
        // never remind: Back twice, with a toast between
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.exit_press_back_again), ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** Back on the home page opens the exit dialog; both boxes are toggled and the exit confirmed. */
    private void exitTogglingClearAndNeverRemind() {
        a.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cb_clear_browser).performClick();
        dialog.findViewById(R.id.cb_never_remind).performClick();
        // Both boxes flip their stored state; the right-hand button confirms the exit.
        dialog.findViewById(R.id.common_btn_right).performClick();
        idle();
    }

    @Test
    public void quitAndClearDataFromTheMenu() {
        start(A);
        menu(R.id.btn_clean_data);
        // Clearing data clears the current WebView's cache; quit then finishes the screen.
        assertTrue(shadowOf(webView()).wasClearCacheCalled());
        menu(R.id.btn_quit);
        assertTrue(a.isFinishing());
    }

    /** The ad-block button shows the stored state each time the menu opens. */
    @Test
    public void adBlockButtonShowsTheStoredState() {
        ConfigManager.getInstance().setAdBlockEnabled(true);
        start(A);
        a.findViewById(R.id.rl_menu).performClick();
        idle();
        TextView button = a.findViewById(R.id.btn_ad_block);
        // Compound drawables are ordered left, top, right, bottom, so index 1 is the button's top
        // icon, and its resource shows the state.
        assertEquals(R.drawable.menu_ad_block_on, shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId());
        // Back closes the menu, so opening it again has to read the setting anew to show the off
        // icon.
        a.onBackPressed();
        ConfigManager.getInstance().setAdBlockEnabled(false);
        a.findViewById(R.id.rl_menu).performClick();
        idle();
        assertEquals(R.drawable.menu_ad_block_off, shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    /** A clear box unticked in the exit dialog stays unticked for the exits after it. */
    @Test
    public void untickingTheClearBoxOnExitKeepsHistoryOnLaterExits() {
        // Clear-on-exit starts on; the dialog's toggle turns it off together with never-remind.
        ConfigManager.getInstance().setExitClear(true);
        ConfigManager.getInstance().setExitNeverRemind(false);
        start(A);
        a.onBackPressed();
        idle();
        exitTogglingClearAndNeverRemind();
        int visits = HistoryDatabase.getInstance().queryRecentHistory(10, true).size();
        // History survived that exit because the clear box was unticked.
        assertTrue(visits > 0);

        restart();
        // With never-remind stored, Back may be needed twice before the screen finishes; the loop
        // stops as soon as it is finishing.
        for (int i = 0; i < 2 && !a.isFinishing(); i++) {
            a.onBackPressed();
        }
        idle();
        assertTrue(a.isFinishing());
        // The later exit also kept the history, so the unticked box was stored and not reset.
        assertEquals(visits, HistoryDatabase.getInstance().queryRecentHistory(10, true).size());
    }
}

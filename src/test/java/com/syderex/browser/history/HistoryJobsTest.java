/*
 * Drives visit history through the browser and the history tab of the bookmarks screen. setUp
 * re-initialises the process-wide HistoryManager, empties it, turns privacy mode off and makes
 * history the open tab. The static helpers (startBrowser, finishLoad, menu) are also used by the
 * download tests. Each helper runs the main looper afterwards, so posted work is done before the
 * next assertion.
 */
package com.syderex.browser.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.syderex.browser.R;
import com.syderex.browser.activity.BrowserActivity;
import com.syderex.browser.bookmark.BookmarkActivity;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.tabview.TabView;
import com.syderex.browser.view.HistoryPopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Visited pages in the history tab of the bookmarks screen. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {
    private Application app;
    /**
     * One instance serves every test in the process, which is why setUp clears it.
     */
    private final HistoryManager history = HistoryManager.getInstance();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        history.init(app); // as the browser screen does when it opens
        idle();
        // Clearing runs after init and an idle, so the entries removed are the ones init just
        // loaded.
        history.clearHistory();
        ConfigManager.getInstance().setPrivacyModeFlag(false);
        // Both the saved default and the static selection are set, so BookmarkActivity opens on
        // history whichever one it reads.
        ConfigManager.getInstance().setDefaultBookmarkHistory(BookmarkActivity.ITEM_HISTORY);
        BookmarkActivity.mPageSelected = BookmarkActivity.ITEM_HISTORY;
        idle();
    }

    private static void confirm() {
        // Presses the right-hand button of the latest dialog, which accepts the confirm dialogs
        // raised by delete and clear.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_btn_right).performClick();
        idle();
    }

    /** The browser screen as the launcher opens it, on url. */
    public static BrowserActivity startBrowser(String url) {
        Intent intent = new Intent().putExtra(BrowserActivity.EXTRA_GOTO, url);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        idle();
        return browser;
    }

    /** What the WebView reports when it has loaded url with that title. */
    public static void finishLoad(String url, String title) {
        WebView view = (WebView) ((TabView) TabViewManager.getInstance().getCurrentTab()).getView();
        // The shadow's history entry comes first, followed by started, title and finished in
        // WebView's callback order. Pages therefore reach history the way a real load delivers
        // them.
        shadowOf(view).pushEntryToHistory(url);
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        idle();
    }

    /** Taps a button of the browser menu; returns the screen it starts, if any. */
    public static Intent menu(BrowserActivity browser, int id) {
        // The menu's views exist only after openMenu and an idle, so the button can be found and
        // clicked only then.
        browser.openMenu();
        idle();
        browser.findViewById(id).performClick();
        idle();
        // Returns null when the tapped button starts no screen.
        return shadowOf(browser).getNextStartedActivity();
    }

    @Test
    public void visitedPagesListedNewestFirstOpenDeleteAndClear() throws Exception {
        BrowserActivity browser = startBrowser("https://p1.example/");
        for (int i = 1; i <= 3; i++) {
            if (i > 1) {
                // Page 1 was opened by startBrowser; pages 2 and 3 are shown through jsShowContent
                // before each load is reported.
                TabViewManager.getInstance().jsShowContent("https://p" + i + ".example/", null);
            }
            finishLoad("https://p" + i + ".example/", "页面" + i);
            if (i < 3) {
                Thread.sleep(1100); // visit times are kept to the second
            }
        }
        Intent bookmarks = menu(browser, R.id.btn_favorite_history);
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class, bookmarks).setup().get();
        idle();
        StickyListHeadersListView list = activity.findViewById(R.id.list);
        HistoryAdapter adapter = (HistoryAdapter) list.getAdapter();
        assertEquals(3, adapter.getCount());
        // Newest first: p3, whose visit is the latest by more than a second, heads the list and p1
        // ends it.
        assertEquals("https://p3.example/", adapter.getItem(0).url);
        assertEquals("https://p1.example/", adapter.getItem(2).url);

        // A tap on a row reopens the browser with that URL in the goto extra and 3 in the from
        // extra.
        adapter.handleItemClick(adapter.getView(0, null, list));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://p3.example/", open.getStringExtra("com.syderex.browser.BrowserActivity.goto"));
        assertEquals(3, open.getIntExtra("com.syderex.browser.BrowserActivity.type.from", 0));

        // A bare View with the delete id stands in as the popup menu's delete item.
        View delete = new View(activity);
        delete.setId(R.id.item_delete_history);
        // This deletes row 1 (p2), so after confirming, p1 moves up to index 1.
        new HistoryPopupMenu(activity, adapter.getItem(1), list).onClick(delete);
        confirm();
        assertEquals(2, adapter.getCount());
        assertEquals("https://p1.example/", adapter.getItem(1).url);

        // The settings text in the title bar clears all history once confirmed.
        activity.findViewById(R.id.common_tv_setting).performClick();
        confirm();
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void titleArrivingAfterTheFinishedPageIsRecorded() {
        String url = "https://late.example/";
        startBrowser(url);
        WebView view = (WebView) ((TabView) TabViewManager.getInstance().getCurrentTab()).getView();
        shadowOf(view).pushEntryToHistory(url);
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        idle();
        // The title arrives only after onPageFinished, yet it still replaces what was stored for
        // that URL.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "迟到的标题");
        idle();
        assertEquals("迟到的标题", history.getTitleByUrl(url));
    }

    @Test
    public void privacyModeRecordsNothingAndHistorySurvivesReopen() {
        ConfigManager.getInstance().setPrivacyModeFlag(true);
        // Under privacy mode addHistory stores nothing, so only the second entry is found after
        // the reopen.
        history.addHistory("https://secret.example/", "秘密", 0);
        ConfigManager.getInstance().setPrivacyModeFlag(false);
        history.addHistory("https://kept.example/", "保留", 1);
        idle();
        // Closing the database and calling init again reopens the same file, so the query reads
        // only what was saved.
        HistoryDatabase.getInstance().close();
        history.init(app); // a restart opens the same history.db again
        List<HistoryEntry> rows = HistoryDatabase.getInstance().queryRecentHistory(10, true);
        assertEquals(1, rows.size());
        assertEquals("https://kept.example/", rows.get(0).url);
        assertEquals("保留", history.getTitleByUrl("https://kept.example/"));
    }

    @Test
    public void selectAllThenDeleteSelected() throws Exception {
        history.addHistory("https://a.example/", "A", 0);
        history.addHistory("https://b.example/", "B", 0);
        idle();
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        idle();
        // Nothing is selected yet, so no confirm dialog appears.
        activity.findViewById(R.id.common_btn_delete).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog()); // nothing selected: no dialog
        Thread.sleep(650); // the delete button ignores fast repeat taps
        activity.findViewById(R.id.common_btn_check_all).performClick();
        activity.findViewById(R.id.common_btn_delete).performClick();
        confirm();
        StickyListHeadersListView list = activity.findViewById(R.id.list);
        assertEquals(0, list.getAdapter().getCount());
    }
}

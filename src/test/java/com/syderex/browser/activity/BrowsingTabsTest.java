/*
 * Robolectric tests of the browser screen's tab handling. Each test builds BrowserActivity,
 * optionally with a goto extra, then plays the WebView's part by calling the clients the activity
 * set on the shadow WebView, so no page is ever loaded. TabViewManager and ConfigManager are
 * singletons read across the steps of a test. tabListSurvivesRestart reads the manager it took
 * before the restart. The tests cover the address bar, opening, switching and closing tabs, the
 * tab counter, back and forward, restoring tabs, reload and history, new-tab settings, swipe
 * navigation, full screen, fling-to-close and the scroll-driven address bar.
 */
package com.syderex.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.config.AppConfig;
import com.syderex.browser.history.HistoryManager;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.tabview.Tab;
import com.syderex.browser.tabview.TabView;
import com.syderex.browser.view.LinkLongClickMenu;
import com.syderex.browser.view.TabPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The browser screen's tab jobs (issue 3), driven the way the WebView would drive the clients. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTabsTest {
    private static final String A = "http://a.example/";
    private static final String B = "http://b.example/";

    private static ActivityController<BrowserActivity> start(String url) {
        Intent intent = new Intent();
        if (url != null) {
            intent.putExtra(BrowserActivity.EXTRA_GOTO, url);
        }
        // setup() runs create through resume and makes the window visible; idle then runs the work
        // that was posted.
        ActivityController<BrowserActivity> c = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        idle();
        return c;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the WebView reports when it has loaded url with that title. */
    private static void finishLoad(Tab tab, String url, String title) {
        // The cast assumes every tab in these tests is a TabView whose view is a WebView.
        WebView view = (WebView) ((TabView) tab).getView();
        // the real WebView records each page it loads in its back/forward list
        shadowOf(view).pushEntryToHistory(url);
        // Calls run in the order a real WebView reports them: page started, title received, page
        // finished.
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        idle();
    }

    /** The browser on page A, then a link in the same tab to page B. */
    private static BrowserActivity startOnAThenB() {
        BrowserActivity a = start(A).get();
        TabViewManager m = TabViewManager.getInstance();
        finishLoad(m.getCurrentTab(), A, "A");
        m.jsShowContent(B, null);
        idle();
        // After both loads, the shadow back/forward list holds A and then B, which the back and
        // forward tests walk.
        finishLoad(m.getCurrentTab(), B, "B");
        return a;
    }

    @Test
    public void launchUrlShowsInAddressBar() {
        BrowserActivity a = start(A).get();
        Tab tab = TabViewManager.getInstance().getCurrentTab();
        assertEquals(A, tab.getUrl());
        finishLoad(tab, A, "页面A");
        // Once the title arrives, the address bar shows the title, not the URL.
        assertEquals("页面A", ((TextView) a.findViewById(R.id.text_url)).getText().toString());

        // A VIEW intent sent to the running activity loads its data URL.
        a.onNewIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(B)));
        idle();
        assertEquals(B, TabViewManager.getInstance().getCurrentUrl());
    }

    @Test
    public void newTabSwitchAndClose() {
        BrowserActivity a = start(A).get();
        TabViewManager m = TabViewManager.getInstance();
        Tab first = m.getCurrentTab();
        // With the last argument true, the new tab becomes current, as the current-URL check
        // shows.
        m.openInNewTab(B, false, true);
        idle();
        assertEquals(2, m.getTabInfos().size());
        assertEquals(B, m.getCurrentUrl());

        // Opens the tab switcher; its list holds one TabPage per tab, in tab order.
        a.findViewById(R.id.rl_multiwindow).performClick();
        LinearLayout list = a.findViewById(R.id.multi_window_list);
        assertEquals(2, list.getChildCount());
        // a tap on the first card switches to it
        a.onPageClosed((TabPage) list.getChildAt(0));
        assertEquals(first, m.getCurrentTab());

        a.findViewById(R.id.rl_multiwindow).performClick();
        ((TabPage) list.getChildAt(0)).findViewById(R.id.close).performClick();
        idle();
        assertEquals(1, m.getTabInfos().size());
        assertEquals(B, m.getCurrentUrl());
    }

    @Test
    public void tabCountFollowsTheTabListAndClosingTheLastTabShowsHome() {
        BrowserActivity a = start(A).get();
        TabViewManager m = TabViewManager.getInstance();
        finishLoad(m.getCurrentTab(), A, "A");
        TextView count = a.findViewById(R.id.tv_tab_count);
        for (int i = 0; i < 2; i++) {
            // a link's long-press menu -> 后台打开
            new LinkLongClickMenu(a, B, "B", "A", null).getContentView().findViewById(R.id.item_open_back_ll).performClick();
            idle();
        }
        // Background opens leave A current while the counter reaches 3: the first tab plus two.
        assertEquals(A, m.getCurrentUrl());
        assertEquals("3", count.getText().toString());

        a.findViewById(R.id.rl_multiwindow).performClick();
        LinearLayout list = a.findViewById(R.id.multi_window_list);
        // Closes from the last card back to the first. After the first close the counter reads 2.
        // Closing the only remaining tab hides the switcher, shows home and leaves the counter at
        // 1.
        for (int i = 2; i >= 0; i--) {
            ((TabPage) list.getChildAt(i)).findViewById(R.id.close).performClick();
            idle();
            if (i == 2) { // not the current tab
                assertEquals("2", count.getText().toString());
            }
        }
        assertFalse(a.findViewById(R.id.multi_window_layout).isShown());
        assertTrue(m.isHomePage());
        assertTrue(a.findViewById(R.id.home_frame).isShown());
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void backAndForwardThroughTabHistoryThenHome() {
        BrowserActivity a = startOnAThenB();
        TabViewManager m = TabViewManager.getInstance();

        // The toolbar's back and forward walk the shadow history that finishLoad pushed.
        a.findViewById(R.id.rl_backward).performClick();
        assertEquals(A, m.getCurrentUrl());
        a.findViewById(R.id.rl_forward).performClick();
        assertEquals(B, m.getCurrentUrl());

        // The first back goes from B to A; the second leaves A, which has no earlier entry, for
        // the home page.
        a.onBackPressed();
        a.onBackPressed();
        assertTrue(m.isHomePage());
        // forward from the home page returns to the page
        m.goForward();
        assertFalse(m.isHomePage());
        a.findViewById(R.id.rl_home).performClick();
        assertTrue(m.isHomePage());
    }

    @Test
    public void tabListSurvivesRestart() {
        // Keeps the controller so the activity can be destroyed like a real shutdown before a new
        // one starts without a URL.
        ActivityController<BrowserActivity> c = start(A);
        TabViewManager m = TabViewManager.getInstance();
        finishLoad(m.getCurrentTab(), A, "A");
        m.openInNewTab(B, false, false);
        idle();
        c.pause().stop().destroy();

        // Without a goto extra, the restored tab list decides what shows: A current, and B as the
        // second tab's page URL, although B was never loaded with finishLoad.
        start(null);
        assertEquals(2, m.getTabInfos().size());
        assertEquals(A, m.getCurrentUrl());
        assertEquals(B, ((TabView) m.getTabInfos().get(1).tab).getPageUrl());
    }

    @Test
    public void refreshReloadsAndFinishedPageGoesIntoHistory() {
        BrowserActivity a = start(A).get();
        Tab tab = TabViewManager.getInstance().getCurrentTab();
        WebView view = (WebView) ((TabView) tab).getView();
        // onPageStarted alone must show the stop button; finishLoad then reports the start again
        // before finishing.
        shadowOf(view).getWebViewClient().onPageStarted(view, A, null);
        idle();
        assertTrue(a.findViewById(R.id.btn_stop).isShown());
        finishLoad(tab, A, "页面A");
        // History stores the title received during the load under the page URL.
        assertEquals("页面A", HistoryManager.getInstance().getTitleByUrl(A));

        a.findViewById(R.id.btn_refresh).performClick();
        // The shadow counts reload calls; exactly one is expected.
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }

    @Test
    public void newTabGetsStoredSettings() {
        ConfigManager config = ConfigManager.getInstance();
        // Config values are set before start, so the tab opened afterwards must pick them up when
        // it is created.
        config.setDefaultUa("TestUA/1.0");
        config.setImgMode(1);
        config.setFontSize(1);
        start(A);
        TabViewManager.getInstance().openInNewTab(B, false, true);
        idle();
        WebSettings settings = ((WebView) ((TabView) TabViewManager.getInstance().getCurrentTab()).getView()).getSettings();
        assertEquals("TestUA/1.0", settings.getUserAgentString());
        // Image mode 1 blocks network images; font size 1 maps to a text zoom of 115.
        assertTrue(settings.getBlockNetworkImage());
        assertEquals(115, settings.getTextZoom());
    }

    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Down, one move and up span 100 ms at nearly the same height (100 to 102). A second of
        // scheduled work then runs.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 102, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 102, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void swipeBackAndForwardInBothModesWithOneTimeTip() {
        // The tip flag is static, so it is reset here for the first swipe to show the tip.
        AppConfig.tipShown = false;
        BrowserActivity a = startOnAThenB();
        TabViewManager m = TabViewManager.getInstance();
        View view = ((TabView) m.getCurrentTab()).getView();
        int width = AppConfig.screenWidth;

        // mode 2: a rightward drag anywhere goes back
        ConfigManager.getInstance().setSlidingBackForward(2);
        // Drags from a quarter of the width to 10 px short of the right edge.
        swipe(view, width / 4f, width - 10);
        assertEquals(A, m.getCurrentUrl());
        android.view.ViewGroup tip = a.findViewById(R.id.rl_bottom_tip);
        assertTrue(tip.isShown());
        // One child: the tip added by this first swipe.
        assertEquals(1, tip.getChildCount());

        // mode 1: a leftward drag from the right edge goes forward; the tip is not shown again
        ConfigManager.getInstance().setSlidingBackForward(1);
        // Starts 5 px from the right edge. The child count stays 1 below, so no second tip was
        // added.
        swipe(view, width - 5, width / 4f);
        assertEquals(B, m.getCurrentUrl());
        assertEquals(1, tip.getChildCount());
        tip.findViewById(R.id.tv_bottom_tip_close).performClick();
        assertFalse(tip.isShown());
    }

    @Test
    public void fullScreenButtonBringsBarsAndNextLoadHidesThem() {
        // Full screen starts off, so the menu button is what turns it on.
        ConfigManager.getInstance().setFullScreen(false);
        BrowserActivity a = start(A).get();
        TabViewManager m = TabViewManager.getInstance();
        finishLoad(m.getCurrentTab(), A, "A");
        // 全屏 from the menu
        a.findViewById(R.id.rl_menu).performClick();
        idle();
        a.findViewById(R.id.btn_fullscreen).performClick();
        idle();
        // The window flag is set at once, without waiting for a load.
        assertTrue((a.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        View button = a.findViewById(R.id.full_screen_btn);
        // from the next page on, both bars stay away while the button shows
        for (String url : new String[]{B, "http://c.example/", "http://d.example/"}) {
            m.jsShowContent(url, null);
            finishLoad(m.getCurrentTab(), url, url);
            // Lets a second of delayed work, such as hiding the bars, run after the load.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(a.findViewById(R.id.toolbar_top).isShown());
            assertFalse(a.findViewById(R.id.toolbar_bottom).isShown());
            assertTrue(button.isShown());
        }

        // the button takes touches itself (a tap that did not drag)
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart count as a tap. The bars return until the next
        // load hides them again, as the block below checks.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(button.isShown());
        assertTrue(a.findViewById(R.id.toolbar_top).isShown());
        assertTrue(a.findViewById(R.id.toolbar_bottom).isShown());
        m.jsShowContent(A, null);
        finishLoad(m.getCurrentTab(), A, "A");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(button.isShown());
        assertFalse(a.findViewById(R.id.toolbar_top).isShown());
    }

    /** A quick short fling of a page in the tab switcher closes its tab. */
    @Test
    public void aShortQuickFlingClosesATabPage() {
        BrowserActivity a = start(A).get();
        TabViewManager m = TabViewManager.getInstance();
        m.openInNewTab(B, false, true);
        idle();
        a.findViewById(R.id.rl_multiwindow).performClick();
        idle();
        TabPage page = (TabPage) ((LinearLayout) a.findViewById(R.id.multi_window_list)).getChildAt(0);
        // The width check makes sure the 60 px drag below is less than a third of the page.
        assertTrue(page.getWidth() > 3 * 60); // 60 px is too short to close it by distance alone
        long t = SystemClock.uptimeMillis();
        // Moves 60 px right in 30 ms, 2 px per ms, with no vertical change, so the close has to
        // come from speed.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 40, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 130, 40, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 160, 40, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 160, 40, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Card 0 is A's tab; after it closes, B remains current.
        assertEquals(1, m.getTabInfos().size());
        assertEquals(B, m.getCurrentUrl());
    }

    /** Scrolling back up while the address bar slides out brings it back. */
    @Test
    public void addressBarComesBackWhenScrolledUpWhileItSlidesOut() {
        BrowserActivity a = start(A).get();
        TabViewManager m = TabViewManager.getInstance();
        finishLoad(m.getCurrentTab(), A, "A");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View bar = a.findViewById(R.id.toolbar_top);
        assertTrue(bar.isShown());
        // the page is read downwards and, before the bar is gone, scrolled back up a little;
        // the WebView reports both
        ((TabView) m.getCurrentTab()).getView().scrollTo(0, 300);
        // The callbacks are called directly, down then up, with no wait between them, so the up
        // arrives while the bar is still sliding out.
        a.onScrolledDown();
        a.onScrolledUp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second of animation has run, and the bar must still be showing.
        assertTrue(bar.isShown());
    }
}

package com.syderex.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.tabview.Tab;
import com.syderex.browser.tabview.TabView;
import com.syderex.browser.view.TabPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
        ActivityController<BrowserActivity> c = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        idle();
        return c;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the WebView reports when it has loaded url with that title. */
    private static void finishLoad(Tab tab, String url, String title) {
        WebView view = (WebView) ((TabView) tab).getView();
        // the real WebView records each page it loads in its back/forward list
        shadowOf(view).pushEntryToHistory(url);
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        idle();
    }

    @Test
    public void launchUrlShowsInAddressBar() {
        BrowserActivity a = start(A).get();
        Tab tab = TabViewManager.getInstance().getCurrentTab();
        assertEquals(A, tab.getUrl());
        finishLoad(tab, A, "页面A");
        assertEquals("页面A", ((TextView) a.findViewById(R.id.text_url)).getText().toString());

        a.onNewIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(B)));
        idle();
        assertEquals(B, TabViewManager.getInstance().getCurrentUrl());
    }

    @Test
    public void newTabSwitchAndClose() {
        BrowserActivity a = start(A).get();
        TabViewManager m = TabViewManager.getInstance();
        Tab first = m.getCurrentTab();
        m.openInNewTab(B, false, true);
        idle();
        assertEquals(2, m.getTabInfos().size());
        assertEquals(B, m.getCurrentUrl());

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
    public void backAndForwardThroughTabHistoryThenHome() {
        BrowserActivity a = start(A).get();
        TabViewManager m = TabViewManager.getInstance();
        finishLoad(m.getCurrentTab(), A, "A");
        m.jsShowContent(B, null);
        idle();
        finishLoad(m.getCurrentTab(), B, "B");

        a.findViewById(R.id.rl_backward).performClick();
        assertEquals(A, m.getCurrentUrl());
        a.findViewById(R.id.rl_forward).performClick();
        assertEquals(B, m.getCurrentUrl());

        a.onBackPressed();
        a.onBackPressed();
        assertTrue(m.isHomePage());
        // forward from the home page returns to the page
        m.goForward();
        assertFalse(m.isHomePage());
    }

    @Test
    public void tabListSurvivesRestart() {
        ActivityController<BrowserActivity> c = start(A);
        TabViewManager m = TabViewManager.getInstance();
        finishLoad(m.getCurrentTab(), A, "A");
        m.openInNewTab(B, false, false);
        idle();
        c.pause().stop().destroy();

        start(null);
        assertEquals(2, m.getTabInfos().size());
        assertEquals(A, m.getCurrentUrl());
        assertEquals(B, ((TabView) m.getTabInfos().get(1).tab).getPageUrl());
    }
}

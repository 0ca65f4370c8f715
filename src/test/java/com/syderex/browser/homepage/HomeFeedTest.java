/*
 * Checks the home page news feed inside BrowserActivity, where a ViewPager of fragments each holds
 * a RecyclerView of articles from StubServer. Each test starts the server before building the
 * activity, then uses waitForArticles to poll for items and lay the list out so its rows exist.
 * pull runs the SwipeRefreshLayout's refresh listener directly, and tearDown takes the activity
 * down so no controller outlives its test.
 */
package com.syderex.browser.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.syderex.browser.R;
import com.syderex.browser.activity.BrowserActivity;
import com.syderex.browser.homepage.adapter.FragmentListPagerAdapter;
import com.syderex.browser.manager.TabViewManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/**
 * The news feed of the home page, served by the stand-in news server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    /**
     * Kept so tearDown can pause, stop and destroy whatever activity a test started.
     */
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity activity;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void start() {
        // setup creates, starts and resumes the activity; the idle then runs the work those steps
        // posted.
        controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list(int page) {
        ViewPager pager = activity.findViewById(R.id.id_uc_news_content);
        Fragment fragment = ((FragmentListPagerAdapter) pager.getAdapter()).getItem(page);
        // requireView throws if the fragment for that page has no view yet.
        return fragment.requireView().findViewById(R.id.homeRecycleView);
    }

    /** Waits for the answer of the news server, then lays the list out. */
    private RecyclerView waitForArticles(int page, int count) throws InterruptedException {
        // Polls for up to 10 s (400 × 25 ms) without failing on timeout. A list that never filled
        // shows up in the test's own assertions instead.
        for (int i = 0; i < 400; i++) {
            idle();
            // The pager is looked up first, so list(page) is called only once the pager exists.
            if (activity.findViewById(R.id.id_uc_news_content) != null && list(page).getAdapter() != null
                    && list(page).getAdapter().getItemCount() >= count) {
                break;
            }
            Thread.sleep(25);
        }
        RecyclerView list = list(page);
        // Exact 1080 × 6000 bounds give a layout tall enough to bind the rows the tests read, up
        // to position 14. Rows outside the layout have no view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        idle();
        return list;
    }

    private static String title(RecyclerView list, int position) {
        // Fails with a NullPointerException if the row at that position was not laid out.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.articleTitle)).getText().toString();
    }

    /** What the SwipeRefreshLayout does when the user pulls the list down. */
    private static SwipeRefreshLayout pull(RecyclerView list) throws Exception {
        // The RecyclerView's direct parent is taken to be the refresh layout.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        // mListener is SwipeRefreshLayout's private listener field. Calling it directly skips the
        // touch gesture, so any refreshing state afterwards comes from the feed's own handler.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        return refresh;
    }

    @Test
    public void firstTabShowsArticlesAndTapOpensOne() throws Exception {
        StubServer.start();
        start();
        RecyclerView list = waitForArticles(0, 10);
        assertEquals("城市更新：国内最新进展一览", title(list, 0));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // Row 0 of the first tab opens its article with type=7 and index=0 in the URL.
        assertEquals("http://api.news.example/news/article?type=7&index=0", TabViewManager.getInstance().getCurrentUrl());
    }

    @Test
    public void otherTabShowsItsOwnCategory() throws Exception {
        StubServer.start();
        start();
        waitForArticles(0, 10);
        ((ViewPager) activity.findViewById(R.id.id_uc_news_content)).setCurrentItem(1);
        RecyclerView list = waitForArticles(1, 10);
        String first = title(list, 0);
        assertTrue(first, !first.equals("城市更新：国内最新进展一览"));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // The second tab's articles carry type=8, showing that each tab asks for its own category.
        assertEquals("http://api.news.example/news/article?type=8&index=0", TabViewManager.getInstance().getCurrentUrl());
    }

    @Test
    public void loadMoreAppendsAndPullToRefreshReplaces() throws Exception {
        StubServer.start();
        start();
        // Laying the list out shows its footer: the next page is asked for and appended.
        waitForArticles(0, 10);
        // Waiting again for 21 items lets the page requested by the footer arrive and be appended.
        RecyclerView list = waitForArticles(0, 21);
        assertTrue(list.getAdapter().getItemCount() >= 21);
        assertEquals("城市更新：国内最新进展一览", title(list, 0));
        // Position 14 lies beyond the first ten items, and its URL still carries its own index.
        list.findViewHolderForAdapterPosition(14).itemView.performClick();
        idle();
        assertEquals("http://api.news.example/news/article?type=7&index=14", TabViewManager.getInstance().getCurrentUrl());

        // Each pull asks for the following page, which replaces the list with a full page.
        for (int n = 0; n < 3; n++) {
            SwipeRefreshLayout refresh = pull(list);
            // The handler must turn the spinner on itself, since the direct call does not.
            assertTrue(refresh.isRefreshing());
            // Waits up to 5 s (200 × 25 ms) for the refresh to finish.
            for (int i = 0; i < 200 && refresh.isRefreshing(); i++) {
                Thread.sleep(25);
                idle();
            }
            assertTrue(list.getAdapter().getItemCount() > 10);
        }
    }

    @Test
    public void unreachableServerShowsTheErrorToastAndAPullRetries() throws Exception {
        // Binding port 0 and closing the socket yields a port that nothing listens on.
        ServerSocket socket = new ServerSocket(0);
        final int closedPort = socket.getLocalPort();
        socket.close();
        ProxySelector before = ProxySelector.getDefault();
        // Connections that consult the default ProxySelector go through that closed port and fail.
        // The selector is JVM-wide, which is why finally puts the old one back.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            start();
            // Polls up to 5 s for the error toast.
            for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(25);
                idle();
            }
            assertEquals(activity.getString(R.string.new_refresh_error), ShadowToast.getTextOfLatestToast());
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) list(0).getParent();
            // After the error the spinner must be off, or a later pull could not start a new
            // refresh.
            assertTrue(!refresh.isRefreshing());
        } finally {
            ProxySelector.setDefault(before);
        }
        // With the server back, a pull loads articles into the list.
        StubServer.start();
        // The list reached through page 0 is the same one that failed, so this pull is the retry.
        pull(list(0));
        assertTrue(waitForArticles(0, 5).getAdapter().getItemCount() >= 5);
    }
}

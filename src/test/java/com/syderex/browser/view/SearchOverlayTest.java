/*
 * Robolectric tests of BrowserActivity's search overlay (SearchFrame) and the quick-input bar
 * beneath it. setUp resets the SearchEngineManager singleton, starts StubServer, builds the
 * activity, waits for the server's engine list to be stored in ConfigManager, then taps the home
 * search box, so every test starts with the overlay open. The tests cover opening the overlay,
 * submitting URLs and terms, choosing an engine, search and visit history, suggestion rows, and
 * the quick-input keys and swipe. Most checks read process-wide singletons (TabViewManager,
 * ConfigManager, HistoryManager) rather than views. The helpers find and clickText walk view trees
 * for views that have no known id.
 */
package com.syderex.browser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.activity.BrowserActivity;
import com.syderex.browser.common.ui.EnginePopup;
import com.syderex.browser.history.HistoryJobsTest;
import com.syderex.browser.history.HistoryManager;
import com.syderex.browser.history.HistoryView;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.search.SearchEngineManager;
import com.syderex.browser.tabview.Tab;
import app.search.core.data.model.RecommendEntry;
import com.syderex.business.search.view.HistorySearchView;
import com.syderex.business.search.view.QuickInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubserver.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Issue 4: the search overlay of the running browser screen, opened from its home search box;
 * what it loads shows as the current tab's URL.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchOverlayTest {

    /**
     * Set to null by quickInputIsReleasedWithItsScreen after it destroys the screen itself, so
     * tearDown does not run the lifecycle a second time.
     */
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity activity;
    private SearchFrame frame;
    private QuickInputView quickInput;
    private EditText edit;

    @Before
    public void setUp() throws Exception {
        // Clears the static singleton so this test's activity builds its engines from the current
        // configuration and does not reuse a manager left by an earlier test.
        Field engines = SearchEngineManager.class.getDeclaredField("instance");
        engines.setAccessible(true);
        engines.set(null, null);
        // the engine-list server the browser screen asks at start
        StubServer.start();
        controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        activity = controller.get();
        // Polls at most 200 times, 25 ms apart (about 5 s of real time), draining the main looper
        // each round so the server reply's callback can run. The loop stops once a search-engine
        // version is stored; if none arrives it simply ends, and the tests that need the list fail
        // on their asserts.
        for (int i = 0; i < 200 && ConfigManager.getInstance().getSearchEngineVersion() == null; i++) {
            Thread.sleep(25);
            idle();
        }
        frame = activity.findViewById(R.id.search_frame);
        quickInput = activity.findViewById(R.id.quick_input_view);
        edit = frame.findViewById(R.id.edit_text);
        Thread.sleep(650); // the home box ignores a tap within 600 ms of the last test's
        // Opens the overlay for every test; the idle runs whatever the click posted.
        activity.findViewById(R.id.search_box).performClick();
        idle();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Runs the tasks now due on Robolectric's paused main looper; delayed tasks wait for idleFor,
     * which advances the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types text in the overlay and presses its button; returns the current tab's URL. */
    private String submit(String text) {
        edit.setText(text);
        button().performClick();
        idle();
        // Read from the manager singleton, so this is whichever tab is current after the submit,
        // not necessarily the tab open before it.
        return TabViewManager.getInstance().getCurrentUrl();
    }

    private TextView button() {
        return frame.findViewById(R.id.btn_search);
    }

    @Test
    public void opensFromHomeBoxAddressBarAndToolbarAndLoadsTypedUrlInTheCurrentTab() {
        assertEquals(View.VISIBLE, frame.getVisibility());
        Tab tab = TabViewManager.getInstance().getCurrentTab();
        edit.setText("www.example.com");
        assertEquals(activity.getString(R.string.go), button().getText().toString());
        assertEquals("http://www.example.com", submit("www.example.com"));
        // The URL loads in the same tab object instead of a new one, and the overlay hides
        // afterwards.
        assertSame(tab, TabViewManager.getInstance().getCurrentTab());
        assertEquals(View.GONE, frame.getVisibility());

        // Tapping the address bar reopens the overlay prefilled with the current page's URL.
        activity.findViewById(R.id.text_url).performClick();
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals("http://www.example.com", edit.getText().toString());
        frame.hideSelf(true);

        // a long press on the bottom toolbar's menu button
        View menu = activity.findViewById(R.id.rl_menu);
        // Sends only ACTION_DOWN and no UP, then advances the looper clock 2 s so the long-press
        // timeout fires; the long press is what opens the overlay here.
        long t = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, menu.getWidth() / 2f, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals("http://www.example.com", edit.getText().toString());
    }

    @Test
    public void twoTermsWithTwoEnginesFromTheServerListLoadAndAreStored() throws Exception {
        // This is the version carried by StubServer's reply, which shows that setUp's poll stored
        // the server list.
        assertEquals("20240601", ConfigManager.getInstance().getSearchEngineVersion());
        // With this flag on, plain text searches; without it the button only cancels, as
        // withoutMoneyCenterPlainTextCancels shows.
        ConfigManager.getInstance().setMoneyCenterEnabled(true);
        // The term goes to the default engine's keyword parameter (wd), percent-encoded as UTF-8.
        assertEquals("https://www.baidu.com/s?wd=%E5%A4%A9%E6%B0%94", submit("天气"));

        activity.findViewById(R.id.text_url).performClick();
        frame.findViewById(R.id.icon_change_search_engine).performClick();
        EnginePopup popup = (EnginePopup) ShadowDialog.getLatestDialog();
        // The popup's content frame holds the engine list as its first child.
        ListView list = (ListView) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("搜狗", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_title)).getText().toString());
        // Picking row 1 stores engine index 1 and dismisses the popup; the next search then uses
        // that engine's "query" parameter.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(1, ConfigManager.getInstance().getSearchEngine());
        assertFalse(popup.isShowing());
        assertEquals("https://www.sogou.com/web?query=%E6%96%B0%E9%97%BB", submit("新闻"));

        List<String> terms = new ArrayList<>();
        // The callback may run on a later looper turn, hence the idle before reading; the expected
        // order puts the newest term first.
        HistoryManager.getInstance().querySearchHistory(10, entries -> {
            for (app.search.history.data.SearchHistoryEntry e : entries) terms.add(e.content);
        });
        idle();
        assertEquals("[新闻, 天气]", terms.toString());
    }

    @Test
    public void visitTabListsThePagesOpenedFromTheOverlayAndItsTrashClearsThem() throws Exception {
        ConfigManager.getInstance().setMoneyCenterEnabled(true);
        // Each page is opened from the overlay and finished with a title. The second search first
        // reopens the overlay through the address bar, because a submit hides it.
        HistoryJobsTest.finishLoad(submit("www.example.com"), "示例");
        activity.findViewById(R.id.text_url).performClick();
        HistoryJobsTest.finishLoad(submit("天气"), "天气");
        HistoryView history = find(frame, HistoryView.class);
        StickyListHeadersListView visited = history.findViewById(R.id.list);
        assertEquals(2, visited.getAdapter().getCount());

        // The trash button ignores a click within 600 ms of the previous one, as in
        // clearingSearchHistoryEmptiesTheList.
        Thread.sleep(650);
        history.findViewById(R.id.trash).performClick();
        // Confirms the clear dialog by clicking the view whose text equals the OK string.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.ok));
        idle();
        assertEquals(0, visited.getAdapter().getCount());
    }

    /** Engines that share a position keep their place: the engine picked is the one searched with. */
    @Test
    public void enginesSharingAPositionKeepTheirPlaceInThePicker() throws Exception {
        // setUp's manager already holds the server list, so it is cleared again for this version-2
        // list to take effect. 搜狗 and 必应 both have position 2; the test expects 搜狗 to stay at row
        // 1 before and after it is picked.
        Field engines = SearchEngineManager.class.getDeclaredField("instance");
        engines.setAccessible(true);
        engines.set(null, null);
        ConfigManager.getInstance().setSearchEngineList("{\"code\":\"0\",\"version\":\"2\",\"dataList\":["
                + engine("百度", "wd", "https://www.baidu.com/s?", "1") + ","
                + engine("搜狗", "query", "https://www.sogou.com/web?", "2") + ","
                + engine("必应", "q", "https://cn.bing.com/search?", "2") + "]}");
        ConfigManager.getInstance().setMoneyCenterEnabled(true);
        ListView list = openEnginePicker();
        assertEquals("搜狗", engineName(list, 1));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        list = openEnginePicker();
        assertEquals("搜狗", engineName(list, 1));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("https://www.sogou.com/web?query=%E6%96%B0%E9%97%BB", submit("新闻"));
    }

    /**
     * Builds one dataList entry with isDefault "0", an empty picture and a fixed redirectUrl.
     * Arguments are pasted in unescaped, so they must contain no quote or backslash.
     */
    private static String engine(String name, String key, String url, String position) {
        return "{\"engineName\":\"" + name + "\",\"engineKeyWord\":\"" + key + "\",\"url\":\"" + url
                + "\",\"isDefault\":\"0\",\"enginePic\":\"\",\"redirectUrl\":\",,\",\"enginePosition\":\"" + position + "\"}";
    }

    /**
     * Assumes the newest dialog is the EnginePopup and that its content's first child is a
     * ListView; otherwise the casts throw.
     */
    private ListView openEnginePicker() {
        frame.findViewById(R.id.icon_change_search_engine).performClick();
        EnginePopup popup = (EnginePopup) ShadowDialog.getLatestDialog();
        return (ListView) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Builds a fresh row with no view to recycle and reads its title text.
     */
    private static String engineName(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void withoutMoneyCenterPlainTextCancels() {
        // setUp does not enable the money-center flag, so plain text gets the cancel label.
        // Pressing it loads nothing and leaves the home page showing.
        edit.setText("天气");
        assertEquals(activity.getString(R.string.cancel), button().getText().toString());
        button().performClick();
        assertTrue(TabViewManager.getInstance().isHomePage());
        assertEquals(View.GONE, frame.getVisibility());
    }

    @Test
    public void suggestionsOfferSearchedTermsAndVisitedPages() {
        HistoryManager.getInstance().addSearchHistory("天气预报");
        HistoryManager.getInstance().addSearchHistory("新闻");
        HistoryManager.getInstance().addHistory("https://tianqi.example/", "天气网", 1);
        // The idle lets the three history writes finish before typing.
        idle();
        edit.setText("天气");
        idle();
        ViewGroup terms = frame.findViewById(R.id.auto_linefeed_view);
        // Two chips: the fixed 搜索"天气" entry first, then the stored term 天气预报; 新闻 does not contain
        // 天气 and is left out.
        assertEquals(2, terms.getChildCount());
        assertEquals("搜索\"天气\"", ((TextView) terms.getChildAt(0)).getText().toString());
        ListView pages = frame.findViewById(R.id.search_result_view).findViewById(R.id.list);
        assertEquals(1, pages.getAdapter().getCount());

        View row = pages.getAdapter().getView(0, null, pages);
        // The chip is taken before the next click changes the edit text, because new text can
        // rebuild the chips.
        View term = terms.getChildAt(1);
        // The row's right-hand icon copies the page URL into the box without loading it. The
        // earlier chip still searches its own term with the default engine.
        row.findViewById(R.id.common_img_right).performClick();
        assertEquals("https://tianqi.example/", edit.getText().toString());
        term.performClick();
        idle();
        assertEquals("https://www.baidu.com/s?wd=%E5%A4%A9%E6%B0%94%E9%A2%84%E6%8A%A5",
                TabViewManager.getInstance().getCurrentUrl());
    }

    /** A suggestion row the list recycles for another page shows only that page's text. */
    @Test
    public void aRecycledSuggestionRowShowsOnlyItsNewPage() throws Exception {
        HistoryManager.getInstance().addHistory("https://tianqi.example/", "天气网", 1);
        HistoryManager.getInstance().addHistory("https://weather.example/", "天气预报", 1);
        idle();
        edit.setText("天气");
        ListView pages = frame.findViewById(R.id.search_result_view).findViewById(R.id.list);
        // Waits up to about 5 s of real time for both matching pages to reach the adapter.
        for (int i = 0; i < 200 && pages.getAdapter().getCount() < 2; i++) {
            Thread.sleep(25);
            idle();
        }
        View row = pages.getAdapter().getView(0, null, pages);
        // recycled before the first page's title is in
        pages.getAdapter().getView(1, row, pages);
        // The watcher is added only after the synchronous getView, so it records only later,
        // asynchronous title updates. The expected list holds just page 1's title; a late update
        // for page 0 would add a second entry.
        String second = ((RecommendEntry) pages.getAdapter().getItem(1)).titleUrl;
        final List<String> shown = new ArrayList<>();
        TextView title = row.findViewById(R.id.common_tv_title);
        title.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        for (int i = 0; i < 200 && !shown.contains(second); i++) {
            Thread.sleep(25);
            idle();
        }
        // The extra 250 ms gives a stale update for page 0 time to land before the assert.
        Thread.sleep(250);
        idle();
        assertEquals("[" + second + "]", shown.toString());
    }

    /** The quick-input bar leaves the settings listeners when its screen is destroyed. */
    @Test
    public void quickInputIsReleasedWithItsScreen() throws Exception {
        controller.pause().stop().destroy();
        controller = null;
        // Reads ConfigManager's private listener list to check that destroying the screen
        // unregistered the bar.
        Field listeners = ConfigManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertFalse(((List<?>) listeners.get(ConfigManager.getInstance())).contains(quickInput));
    }

    @Test
    public void quickInputKeysInsertAtTheCursor() {
        edit.setText("example.");
        edit.setSelection(0);
        quickInput.findViewById(R.id.www).performClick();
        edit.setSelection(edit.length());
        quickInput.findViewById(R.id.com).performClick();
        assertEquals("www.example.com", edit.getText().toString());
    }

    @Test
    public void quickInputSwipeMovesTheToolbar() {
        View touch = quickInput.findViewById(R.id.touch_view);
        long t = SystemClock.uptimeMillis();
        // A 150 px rightward drag (x 200 to 350) within 50 ms stores toolbar position 2.
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 350, 10, 0));
        assertEquals(2, ConfigManager.getInstance().getToolbarPosition());
    }

    @Test
    public void clearingSearchHistoryEmptiesTheList() throws Exception {
        HistoryManager.getInstance().addSearchHistory("天气");
        HistorySearchView history = find(frame, HistorySearchView.class);
        idle();
        // A single stored term gives one row once the idle has run the list load.
        assertEquals(1, ((ListView) history.findViewById(R.id.list)).getAdapter().getCount());
        // the trash button ignores a click within 600 ms of the last one (ClickUtils.isFastClick)
        Thread.sleep(650);
        history.findViewById(R.id.trash).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickText(dialog.getWindow().getDecorView(), activity.getString(R.string.ok));
        idle();
        assertEquals(0, ((ListView) history.findViewById(R.id.list)).getAdapter().getCount());
        TextView title = history.findViewById(R.id.title);
        // Once the list is empty the title switches to the no-record text.
        assertEquals(activity.getString(R.string.no_history_search_record), title.getText().toString());
    }

    /**
     * Depth-first search, including the root, returning the first view of the type, or null when
     * none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly. Callers
     * ignore the result, so a missing button shows up only in their later asserts.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** A finger that goes down on the menu button and drags away opens no search. */
    @Test
    public void aDragFromTheMenuButtonOpensNoSearch() {
        frame.hideSelf(true);
        View menu = activity.findViewById(R.id.rl_menu);
        long t = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, menu.getWidth() / 2f, 5, 0));
        // Moves the finger 200 px above the button's top edge, outside it, before the long-press
        // timeout. isShown also checks ancestors, so this covers a hidden parent too.
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, menu.getWidth() / 2f, -200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(frame.isShown());
        // Lifting the finger after the wait must not open the overlay either.
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, menu.getWidth() / 2f, -200, 0));
        assertFalse(frame.isShown());
    }
}

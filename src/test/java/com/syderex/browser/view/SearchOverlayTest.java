package com.syderex.browser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.common.ui.EnginePopup;
import com.syderex.browser.history.HistoryManager;
import com.syderex.browser.jni.NativeManager;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.search.SearchEngineManager;
import com.syderex.business.search.view.HistorySearchView;
import com.syderex.business.search.view.QuickInputView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Issue 4: the search overlay as the browser screen holds it (browser_search.xml), with a
 * TabStateListener that records what the browser is asked to load.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchOverlayTest {

    private Activity activity;
    private SearchFrame frame;
    private QuickInputView quickInput;
    private EditText edit;
    private final List<String> loads = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Field engines = SearchEngineManager.class.getDeclaredField("instance");
        engines.setAccessible(true);
        engines.set(null, null);
        NativeManager.loadNativeLibrary();
        HistoryManager.getInstance().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.browser_search);
        frame = activity.findViewById(R.id.search_frame);
        quickInput = activity.findViewById(R.id.quick_input_view);
        frame.setCallbacks((mode, url, fromSearch) -> loads.add(mode + " " + url + " " + fromSearch), quickInput);
        edit = frame.findViewById(R.id.edit_text);
        frame.onTextView("", null);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView button() {
        return frame.findViewById(R.id.btn_search);
    }

    @Test
    public void typedUrlIsLoadedInTheCurrentTab() {
        edit.setText("www.example.com");
        assertEquals(frame.getContext().getString(R.string.go), button().getText().toString());
        button().performClick();
        assertEquals("2 http://www.example.com false", loads.get(0));
        assertEquals(View.GONE, frame.getVisibility());
    }

    @Test
    public void typedWordsAreSearchedWithTheChosenEngineAndStored() throws Exception {
        ConfigManager.getInstance().setMoneyCenterEnabled(true);
        edit.setText("天气");
        button().performClick();
        idle();
        assertEquals("5 https://m.baidu.com/s?wd=%E5%A4%A9%E6%B0%94 true", loads.get(0));
        List<String> terms = new ArrayList<>();
        HistoryManager.getInstance().querySearchHistory(10, entries -> {
            for (app.search.history.data.SearchHistoryEntry e : entries) terms.add(e.content);
        });
        idle();
        assertEquals("[天气]", terms.toString());
    }

    @Test
    public void withoutMoneyCenterPlainTextCancels() {
        edit.setText("天气");
        assertEquals(frame.getContext().getString(R.string.cancel), button().getText().toString());
        button().performClick();
        assertTrue(loads.isEmpty());
        assertEquals(View.GONE, frame.getVisibility());
    }

    @Test
    public void pickedEngineIsStoredAndUsed() throws Exception {
        frame.showEnginePicker(false);
        EnginePopup popup = (EnginePopup) ShadowDialog.getLatestDialog();
        ListView list = (ListView) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(1, ConfigManager.getInstance().getSearchEngine());
        assertFalse(popup.isShowing());
        assertEquals("https://wap.sogou.com/web/searchList.jsp?keyword=a+b",
                SearchEngineManager.getInstance().buildSearchUrl("a b"));
    }

    @Test
    public void suggestionsOfferSearchedTermsAndVisitedPages() {
        HistoryManager.getInstance().addSearchHistory("天气预报");
        HistoryManager.getInstance().addSearchHistory("新闻");
        HistoryManager.getInstance().addHistory("https://tianqi.example/", "天气网", 1);
        idle();
        edit.setText("天气");
        idle();
        ViewGroup terms = frame.findViewById(R.id.auto_linefeed_view);
        assertEquals(2, terms.getChildCount());
        assertEquals("搜索\"天气\"", ((TextView) terms.getChildAt(0)).getText().toString());
        ListView pages = frame.findViewById(R.id.search_result_view).findViewById(R.id.list);
        assertEquals(1, pages.getAdapter().getCount());

        View row = pages.getAdapter().getView(0, null, pages);
        View term = terms.getChildAt(1);
        row.findViewById(R.id.common_img_right).performClick();
        assertEquals("https://tianqi.example/", edit.getText().toString());
        term.performClick();
        assertEquals("5 https://m.baidu.com/s?wd=%E5%A4%A9%E6%B0%94%E9%A2%84%E6%8A%A5 true", loads.get(0));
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
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 350, 10, 0));
        assertEquals(2, ConfigManager.getInstance().getCachedValue());
    }

    @Test
    public void clearingSearchHistoryEmptiesTheList() {
        HistoryManager.getInstance().addSearchHistory("天气");
        HistorySearchView history = new HistorySearchView(activity);
        history.setup(term -> loads.add(term));
        idle();
        assertEquals(1, ((ListView) history.findViewById(R.id.list)).getAdapter().getCount());
        history.findViewById(R.id.trash).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickText(dialog.getWindow().getDecorView(), activity.getString(R.string.ok));
        idle();
        assertEquals(0, ((ListView) history.findViewById(R.id.list)).getAdapter().getCount());
        TextView title = history.findViewById(R.id.title);
        assertEquals(activity.getString(R.string.no_history_search_record), title.getText().toString());
    }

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
}

/*
 * Implements a search panel that sits over the browser. Typed text drives the label on
 * searchButton (go, search or cancel). That label then decides what a button tap or the keyboard
 * go action does: record a keyword and search, open an address, or close. Every load goes through
 * loadUrl, which reports to the TabStateListener and then closes the panel through hideSelf. A
 * quick-input bar is kept above the keyboard by a global layout listener, and the pair shares the
 * quickInputShown flag with the hide paths. setCallbacks supplies the listener and the quick-input
 * bar that loadUrl, hideSelf and the keyboard listeners use without null checks, so it has to be
 * called before those run.
 */
package com.syderex.browser.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.syderex.browser.R;
import com.syderex.browser.constants.BrowserConstants;
import com.syderex.browser.callback.QuickInputController;
import com.syderex.browser.callback.RetryListener;
import com.syderex.browser.callback.StopListener;
import com.syderex.browser.callback.TabStateListener;
import com.syderex.browser.callback.ViewTextListener;
import com.syderex.browser.common.ui.EnginePopup;
import com.syderex.browser.config.AppConfig;
import com.syderex.browser.search.SearchEngineManager;
import com.syderex.browser.history.HistoryItemListener;
import com.syderex.browser.history.HistoryManager;
import com.syderex.browser.history.HistoryView;
import com.syderex.browser.network.ImageLoaderHolder;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.searchengine.bean.SearchEngineList;
import com.syderex.browser.searchengine.bean.SearchEngineVo;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.utils.ConfigWrapper;
import com.syderex.browser.utils.DensityUtils;
import com.syderex.browser.utils.JsonUtils;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.utils.NightModeManager;
import com.syderex.browser.utils.ToastUtils;
import com.syderex.browser.utils.UrlUtils;
import com.syderex.business.search.view.AutoLinefeedView;
import com.syderex.business.search.view.HistorySearchView;
import com.syderex.business.search.view.HotSearchView;
import com.syderex.business.search.view.QuickInputView;
import com.syderex.business.search.view.SearchResultView;
import com.xuexiang.xui.utils.StatusBarUtils;
import app.search.core.base.SearchClickListener;
import app.search.core.data.SuggestionInputListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * @description: 搜索页
 */
public class SearchFrame extends RelativeLayout implements View.OnClickListener, ViewTextListener {

    public static final String EXTRA_URL = "EXTRA_STRING_URL";


    /**
     * Its label doubles as the panel's mode. onClick and the editor action both compare this text
     * with the search, cancel and go strings to pick what to do.
     */
    private TextView searchButton;
    /**
     * Receives every chosen URL in loadUrl and is never null-checked; setCallbacks assigns it.
     */
    private TabStateListener searchCallback;
    /**
     * 当前搜索引擎对应的icon
     */
    private ImageView engineIcon;

    /**
     * Backs the search-history page. It builds an engine search URL from the tapped keyword and
     * loads it as a search. If building the URL throws, nothing loads, but searchKey is still set
     * to the keyword.
     */
    private SearchClickListener suggestionClickListener = new SearchClickListener() {
        @Override
        public void onClick(String url) {
            try {
                loadUrl(SearchEngineManager.getInstance().buildSearchUrl(url), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            searchKey = url;
        }
    };

    private InputMethodManager inputMethodManager;

    /**
     * Raised by showWithUrl just before text is filled in by code. The next afterTextChanged
     * clears it in every branch; in the URL branch it also shows the history pager instead of
     * running a suggestion search.
     */
    private boolean ignoreTextChange;

    private QuickInputController quickInputView;

    /**
     * Inserts a quick-input keyword at the cursor, deleting any selected range first.
     */
    private QuickInputView.KeywordInsertListener quickInputListener = new QuickInputView.KeywordInsertListener() {
        @Override
        public void insertKeyword(String keyword) {
            final Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();

            if (end - start != 0) {
                editable.delete(start, end);
            }

            if (keyword.startsWith(".") && editable.toString().endsWith(".")) {
                keyword = keyword.substring(1);
            }
            editable.insert(start, keyword);
        }
    };

    /**
     * History entries load with fromSearch false, so they take the non-search mode and are not
     * added to search history.
     */
    private HistoryItemListener historyItemListener = new HistoryItemListener() {
        @Override
        public void onClick(String url) {
            searchWithUrl(url);
        }

        @Override
        public void onCheckedChange() {
        }
    };

    /**
     * Copies a suggestion into the box and puts the cursor at its end so typing can continue; the
     * new text goes through afterTextChanged like any other edit.
     */
    private SuggestionInputListener suggestionInputListener = new SuggestionInputListener() {
        @Override
        public void onInput(String keyword) {
            editText.setText(keyword);
            editText.setSelection(keyword.length());
        }
    };

    /**
     * Result labels may wrap the keyword as the search string, a quote, the keyword and a closing
     * quote. The prefix and the last character are cut away, so a label like Search"abc" yields
     * abc.
     */
    private AutoLinefeedView.ItemClickListener resultItemListener = new AutoLinefeedView.ItemClickListener() {
        @Override
        public void onItemClick(String searchStr) {
            LogUtils.d("SearchActivity", "searchStr = " + searchStr);
            String prefix = String.format("%s\"", getContext().getResources().getString(R.string.search));
            if (searchStr.startsWith(prefix)) {
                searchStr = searchStr.substring(prefix.length(), searchStr.length() - 1);
            }
            // If the URL build fails, searchUrl stays null, and saveAndSearch still records the
            // keyword and passes the null on.
            String searchUrl = null;
            try {
                searchUrl = SearchEngineManager.getInstance().buildSearchUrl(searchStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            saveAndSearch(searchUrl, searchStr);
        }
    };

    /**
     * True while the quick-input bar is placed above the keyboard. The layout listener sets it,
     * and the delayed keyboard-hide runnable, hideSelf and resetQuickInput clear it or read it.
     * This keeps the bar from being placed again on every layout pass.
     */
    private boolean quickInputShown;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            // Ignores layout passes while the panel is hidden, so keyboards opened elsewhere do
            // not move the bar.
            if (!isShown()) {
                return;
            }

            Rect rect = new Rect();
            rootLayout.getWindowVisibleDisplayFrame(rect);
            final int screenHeight = rootLayout.getRootView().getHeight();
            // Estimates keyboard height as root height minus the visible bottom minus the system
            // navigation bar height. For example, 2000 - 1200 - 120 gives 680, which counts as
            // open. Values under 100 px count as closed, and exactly 100 changes nothing.
            final int keyHeight = screenHeight - rect.bottom
                    - rootLayout.getResources().getDimensionPixelSize(
                    rootLayout.getResources().getIdentifier("navigation_bar_height", "dimen", "android"));

            if (keyHeight > 100 && !quickInputShown) {
                // A visible bottom equal to a full screen dimension is taken to leave no room for
                // a keyboard, so the bar is not placed.
                if (rect.bottom == AppConfig.screenWidth || rect.bottom == AppConfig.screenHeight) {
                    return;
                }
                // The bar is placed before the flag is set. With the flag still false,
                // updateQuickInputPosition does not take its skip-if-close early return.
                updateQuickInputPosition();
                quickInputShown = true;
            } else if (keyHeight < 100 && quickInputShown) {
                quickInputView.setVisibility(GONE);
                quickInputShown = false;
            }
        }
    };

    /**
     * Held in a field so resetQuickInput can remove a pending instance before posting again. That
     * leaves at most one delayed reposition queued.
     */
    private Runnable repositionRunnable = new Runnable() {
        @Override
        public void run() {
            updateQuickInputPosition();
        }
    };

    private HistoryView historyView;
    private HotSearchView hotSearchView;
    private HistorySearchView historySearchView;
    private HideIMTabViewPager viewPager;
    private RelativeLayout rootLayout;
    private EditText editText;
    private SearchResultView searchResultView;
    private EnginePopup enginePopup;
    /**
     * Filled from config by loadSearchEngines; stays null when parsing fails.
     */
    private SearchEngineList searchEngineLists;
    /**
     * 清除按钮
     */
    private View clearButton;

    //输入法弹起收起监听
    private RetryListener imHideListener = new RetryListener() {
        // Given to the pager and the result list, which call it when they hide the keyboard. The
        // 150 ms delay gives the keyboard time to close before the bar is hidden.
        @Override
        public void onRetry() {
            ThreadManager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (quickInputShown) {
                        quickInputView.setVisibility(GONE);
                        quickInputShown = false;
                    }
                }
            }, 150);
        }
    };

    /**
     * Notified from hideSelf through ThreadManager.post, so it runs after the hide steps rather
     * than inside them.
     */
    private StopListener hideListener;
    /**
     * The last keyword or URL typed or chosen. showEnginePicker re-runs it when the engine changes
     * and a reload is asked for.
     */
    private String searchKey;

    public SearchFrame(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end in init, so frames built in code and frames inflated from XML are set
     * up the same way.
     */
    public SearchFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Preference keys for the saved quick-input top margin. updateQuickInputPosition writes the
     * landscape value under verticalMarginKey and the portrait value under horizontalMarginKey.
     */
    private static String horizontalMarginKey = "HORIZONTAL_TOP_MARGIN";
    private static String verticalMarginKey = "VERTICAL_TOP_MARGIN";
    private static final String URL_PREFIX = "http://";


    /**
     * Cached copies of the saved margins. init reads them with 0 as the default, and they are
     * refreshed whenever a new position is saved.
     */
    private int horizontalMargin;
    private int verticalMargin;

    /**
     * Order matters here. The layout must be inflated before initViews looks up views, and
     * bindListeners uses views that initViews assigns.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.activity_search, this);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        horizontalMargin = ConfigWrapper.getInt(horizontalMarginKey, 0);
        verticalMargin = ConfigWrapper.getInt(verticalMarginKey, 0);

        loadSearchEngines();
        initViews();
        bindListeners();
    }

    /**
     * 加载搜索引擎配置
     */
    private void loadSearchEngines() {
        // 尝试从配置获取最新的搜索引擎配置
        try {
            // Any config or JSON failure is only printed and leaves searchEngineLists null.
            final String engLastList = ConfigManager.getInstance().getSearchEngineLastList();
            searchEngineLists = JsonUtils.fromJson(engLastList, SearchEngineList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindListeners() {
        // Keyboard open and close are detected only through this global layout callback, by
        // comparing the visible frame with the root height.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        searchButton.setOnClickListener(this);
        viewPager.setHideImListener(imHideListener);
        searchResultView.setHideImListener(imHideListener);
    }

    /**
     * Must run after searchButton, clearButton and editText are found. The watchers use them, and
     * resetInputText at the end writes to them right away.
     */
    private void setupEditTextListeners() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Three cases on the trimmed text: something UrlUtils accepts as a URL sets the
                // label to go; other non-empty text sets search or cancel; empty text falls back
                // to the hint. Suggestions are searched only in the first two cases.
                String text = s.toString().trim();
                if (UrlUtils.isUrl(text)) {
                    searchButton.setText(getContext().getString(R.string.go));
                    clearButton.setVisibility(VISIBLE);
                    // A code-filled URL consumes the flag and shows the history pager. It returns
                    // before searchKey is updated or a suggestion search starts.
                    if (ignoreTextChange) {
                        ignoreTextChange = false;
                        hideSearchResult();
                        return;
                    }
                    searchResultView.search(text, false);
                    searchKey = text;
                } else if (text.length() > 0) {
                    if (ignoreTextChange) {
                        ignoreTextChange = false;
                    }
                    // A config switch chooses the label. With cancel, the keyboard go action shows
                    // an empty-input toast, and a tap on the button closes the panel.
                    if (ConfigManager.getInstance().isMoneyCenterEnabled()) {
                        searchButton.setText(getContext().getString(R.string.search));
                    } else {
                        searchButton.setText(getContext().getString(R.string.cancel));
                    }
                    searchKey = text;
                    searchResultView.search(text, false);
                    clearButton.setVisibility(VISIBLE);

                } else {
                    // With empty text and a non-empty hint, the hint becomes searchKey and the
                    // label reads search. onClick then swaps the empty text for the hint when
                    // searching.
                    if (editText.getHint() != null && editText.getHint().length() > 0) {
                        //有hint
                        searchButton.setText(getContext().getString(R.string.search));
                        searchKey = editText.getHint().toString();
                    } else {
                        searchButton.setText(getContext().getString(R.string.cancel));
                    }
                    if (ignoreTextChange) {
                        ignoreTextChange = false;
                    }
                    searchResultView.clear();
                    hideSearchResult();
                    clearButton.setVisibility(GONE);
                }
            }
        });

        // Handles only the IME go action and returns false for others. It follows onClick except
        // in two ways: cancel shows a toast and keeps focus instead of closing, and empty text is
        // not replaced by the hint.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_GO) {
                    return false;
                }
                String searchStr;
                String tvStr = searchButton.getText().toString();
                if (tvStr.equals(getContext().getString(R.string.search))) {
                    searchStr = editText.getText().toString();
                    String searchUrl = null;
                    try {
                        searchUrl = SearchEngineManager.getInstance().buildSearchUrl(searchStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    saveAndSearch(searchUrl, searchStr);
                } else if (tvStr.equals(getContext().getString(R.string.cancel))) {
                    ToastUtils.getInstance().show(R.string.edittext_empty_tip);
                    editText.requestFocus();
                } else if (tvStr.equals(getContext().getString(R.string.go))) {
                    searchOrGo();
                }
                return true;
            }
        });

        // url is still null at this point, so this empties the box and hides the clear button.
        resetInputText();
    }

    private void initViews() {
        // The frame itself is the root used for visible-frame and height measurements.
        rootLayout = this;
        viewPager = findViewById(R.id.viewpager);
        searchResultView = findViewById(R.id.search_result_view);
        searchResultView.setListeners(historyItemListener, suggestionInputListener);
        searchResultView.setItemClickListener(resultItemListener);
        engineIcon = findViewById(R.id.icon_change_search_engine);
        // The engine icon is loaded 300 ms later on the main handler, using the engine index saved
        // in config.
        ThreadManager.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshEngineIcon(ConfigManager.getInstance().getSearchEngine());
            }
        }, 300);
        engineIcon.setOnClickListener(this);

        // Title order must match page order: index 0 is search history and index 1 is visited
        // history. The selected index is restored from config and written back on each page
        // change.
        List<String> titleViews = new ArrayList<>();
        historySearchView = new HistorySearchView(getContext());
        historySearchView.setup(suggestionClickListener);

        historyView = new HistoryView(getContext());
        historyView.init(historyItemListener, null, null, 2);
        List<View> contentViews = new ArrayList<>();

        titleViews.add(getContext().getString(R.string.history_search));
        titleViews.add(getContext().getString(R.string.history_visit));

        contentViews.add(historySearchView);
        contentViews.add(historyView);

        viewPager.setPageViews(contentViews);
        viewPager.setTitles(titleViews);
        viewPager.setSelectedPage(ConfigManager.getInstance().getSearchViewPagerIndex());

        viewPager.setOnPageChangedListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ConfigManager.getInstance().setSearchViewPagerIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        clearButton = findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(this);
        searchButton = findViewById(R.id.btn_search);

        editText = findViewById(R.id.edit_text);

        setupEditTextListeners();

        // Only night mode is applied at start; the day look comes from the layout itself.
        if (ConfigManager.getInstance().isNightMode()) {
            applyNightMode(true);
        }
    }

    /**
     * Mode passed to onUrlChosen for searches; non-search loads pass 2.
     */
    private static final int NAV_MODE_SEARCH = 5;

    /**
     * The address the panel was opened with; updateInputText and fillEditFromUrl read it.
     */
    private String url;
    private View anchorView;

    /**
     * isPortrait and isLandscape are both false on a square screen, so updateQuickInputPosition
     * saves no margin then.
     */
    private boolean isPortrait() {
        return AppConfig.screenHeight > AppConfig.screenWidth;
    }

    private boolean isLandscape() {
        return AppConfig.screenHeight < AppConfig.screenWidth;
    }

    /**
     * The keyword goes into search history before loading, so it is kept even when searchUrl is
     * null.
     */
    private void saveAndSearch(String searchUrl, String searchStr) {
        HistoryManager.getInstance().addSearchHistory(searchStr);
        loadUrl(searchUrl, true);
    }

    private void searchWithUrl(String url) {
        loadUrl(url, false);
    }

    /**
     * Single load path. It hands the URL and mode to searchCallback, then closes the panel without
     * showing the anchor again.
     */
    private void loadUrl(String url, boolean fromSearch) {
        if (fromSearch) {
            searchCallback.onUrlChosen(NAV_MODE_SEARCH, url, fromSearch);
        } else {
            searchCallback.onUrlChosen(2, url, fromSearch);
        }
        hideSelf(false);
    }

    /**
     * Moves the quick-input bar just above the keyboard and saves that margin for the current
     * orientation.
     */
    private void updateQuickInputPosition() {
        Rect rect = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(rect);
        Rect outRect1 = new Rect();
        ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1);
        int bottomMargin = DensityUtils.dip2px(getContext(), 40f);
        // The panel sits 40 dp above the visible bottom, minus the status bar height; at density 3
        // and a bottom of 1500, that is 1380 minus that height.
        int topMargin = rect.bottom - bottomMargin - StatusBarUtils.getStatusBarHeight(getContext());

        LogUtils.i("OnGlobalLayoutListener", "mQuickInputIsShown == " + quickInputShown);
        LogUtils.i("OnGlobalLayoutListener", "topMargin == " + topMargin);
        LogUtils.i("OnGlobalLayoutListener", "mQuickInputView.getTopMargin() == " + quickInputView.getTopMargin());
        // Skips when the bar is already shown and the new margin is within 10 px of the current
        // one, e.g. 1200 against 1195. This avoids moving it again and writing to preferences
        // again.
        if (quickInputShown && Math.abs(quickInputView.getTopMargin() - topMargin) < 10) {
            return;
        }

        // The bar is cleared each time it is moved.
        quickInputView.setTopMargin(topMargin);
        quickInputView.clear();

        // Each save is committed at once, and the cached field is updated to match.
        if (isLandscape()) {
            ConfigWrapper.putInt(verticalMarginKey, topMargin);
            ConfigWrapper.commit();
            verticalMargin = topMargin;
        } else if (isPortrait()) {
            ConfigWrapper.putInt(horizontalMarginKey, topMargin);
            ConfigWrapper.commit();
            horizontalMargin = topMargin;
        }
    }

    /**
     * Suggestions and the history pager share the area under the box; this shows the pager in
     * place of the suggestions.
     */
    private void hideSearchResult() {
        searchResultView.setVisibility(GONE);
        viewPager.setVisibility(VISIBLE);
    }

    /**
     * Hides the anchor and remembers the URL. It then raises ignoreTextChange so the fill does not
     * start a suggestion search, fills the box, and opens the keyboard and the panel.
     */
    private void showWithUrl(String url, boolean fromSearch) {
        if (anchorView != null) {
            anchorView.setVisibility(GONE);
        }

        this.url = url;
        ignoreTextChange = true;
        updateInputText(fromSearch);
        openInput();
    }

    private void openInput() {
        // toggleSoftInput flips the keyboard state instead of forcing it open, so the result
        // depends on whether the keyboard was already up.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        editText.requestFocus();
        setVisibility(VISIBLE);
    }

    /**
     * 重置输入框中文字
     */
    private void resetInputText() {
        updateInputText(false);
    }


    /**
     * A null url empties the box. Otherwise, only a URL that did not come from a search, and is
     * neither an engine page nor a search-results URL, is written into the box; search pages keep
     * the earlier text. Exceptions from the engine checks are swallowed.
     */
    private void updateInputText(boolean fromSearch) {
        if (url != null) {
            try {
                if (!fromSearch && !SearchEngineManager.getInstance().isEngineUrl(url) && !SearchEngineManager.getInstance().isSearchUrl(url)) {
                    editText.setText(url);
                }
            } catch (Exception e) {

            }
            // The text is selected so the next keystroke replaces it.
            editText.selectAll();
            // An empty url shows the current engine suggestion as the hint and sets the label to
            // search, so a tap searches that hint.
            if (url.isEmpty()) {
                String suggestion = SearchEngineManager.getInstance().getCurrentSuggestion();
                if (!TextUtils.isEmpty(suggestion)) {
                    editText.setHint(suggestion);
                    searchButton.setText(getContext().getString(R.string.search));
                }
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        } else {
            editText.setText("");
            clearButton.setVisibility(View.GONE);
        }
    }


    /**
     * @description: 获取搜索引擎列表，设置给dialog
     */
    private ArrayList<EnginePopup.EngineItem> buildThemeItems() {
        // Each map entry needs at least two ints: index 1 is the title string resource and index 0
        // the icon. Null or shorter entries are skipped, and enginePopup must already exist for
        // the inner-class constructor.
        final ArrayList<EnginePopup.EngineItem> list = new ArrayList<>();
        for (Map.Entry<?, int[]> entry : BrowserConstants.SEARCH_ENGINE_ICONS.entrySet()) {
            if (entry == null || entry.getValue() == null || entry.getValue().length < 2)
                continue;
            list.add(enginePopup.new EngineItem(getResources().getString(entry.getValue()[1]), entry.getValue()[0]));
        }

        return list;
    }

    private ArrayList<EnginePopup.EngineItem> buildEngineItems() {
        LogUtils.d("SearchEnginMansger", "SearchFrame-onSetSearchEngin()-createItems()");
        final ArrayList<EnginePopup.EngineItem> list = new ArrayList<>();
        try {
            // The engine list is sorted in place by SearchEngineVo's natural order.
            // showEnginePicker saves the tapped position as the engine index, so the popup order
            // is the index order. Any failure returns the items gathered so far.
            final List<SearchEngineVo> engineList = SearchEngineManager.getInstance().getEngineList();

            Collections.sort(engineList);
            for (SearchEngineVo engine : engineList) {
                if (engine == null || engine.getEngineName() == null) {
                    continue;
                }
                list.add(enginePopup.new EngineItem(engine.getEngineName(), engine.getEnginePic()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private void searchOrGo() {
        String url = editText.getText().toString();
        if (!url.contains("//")) {
            url = URL_PREFIX + url;
        }
        searchWithUrl(url);
    }

    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * @param showAnchor 是否展示anchor
     * @description: 隐藏搜索
     */
    public void hideSelf(boolean showAnchor) {
        LogUtils.i("showSelf", " === hideSelf---- ");
        if (showAnchor && anchorView != null) {
            anchorView.setVisibility(View.VISIBLE);
        }
        hideKeyboard();
        setVisibility(GONE);
        searchResultView.clear();
        quickInputView.setVisibility(View.GONE);
        quickInputShown = false;

        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                if (hideListener != null) {
                    hideListener.onStop();
                }
            }
        });
    }

    /**
     * Besides storing the listener and the bar, it routes the bar's keyword taps into the edit
     * text through quickInputListener.
     */
    public void setCallbacks(TabStateListener callback, QuickInputController quickInputView) {
        this.searchCallback = callback;
        this.quickInputView = quickInputView;
        this.quickInputView.setSuggestionListener(quickInputListener);
    }

    /**
     * @param isNeedReload 切换搜索引擎后是否用新引擎重新搜索当前关键词
     * @description: 展示搜索引擎选择列表
     */
    public void showEnginePicker(final boolean isNeedReload) {
        LogUtils.d("SearchEnginMansger", "SearchFrame-onSetSearchEngin()-isNeedReload==" + isNeedReload);
        enginePopup = new EnginePopup(getContext());

        // 添加搜索引擎
        final int currentEngine = ConfigManager.getInstance().getSearchEngine();

        enginePopup.setItems(buildEngineItems(), currentEngine);
        enginePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                View checkImage = view.findViewById(R.id.iv_check);
                // The check mark is set from the engine saved before this tap is written, so it
                // shows only when the current engine is tapped again.
                checkImage.setVisibility(ConfigManager.getInstance().getSearchEngine() == position ? View.VISIBLE : View.GONE);
                ConfigManager.getInstance().setSearchEngine(position);
                // Only a real change re-runs searchKey (when a reload is asked for and the key is
                // non-empty) and logs the event. The popup closes in every case.
                if (currentEngine != position) {
                    if (isNeedReload && !TextUtils.isEmpty(searchKey)) {
                        try {
                            String searchUrl = SearchEngineManager.getInstance().buildSearchUrl(searchKey);
                            searchWithUrl(searchUrl);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    StatisticsHelper.onEvent("SearchPanel_Click");
                }

                if (enginePopup.isShowing()) {
                    enginePopup.dismiss();
                }
            }
        });

        enginePopup.show();
    }


    /**
     * @description: 更新搜索引擎
     */
    public void refreshEngineIcon(int searchEngine) {
        LogUtils.d("SearchEnginMansger", "SearchFrame-refreshSearchEngineUI()-searchEngine=" + searchEngine);
        try {
            List<SearchEngineVo> engineList = SearchEngineManager.getInstance().getEngineList();
            ImageLoaderHolder.getInstance().getImageLoader().get(engineList.get(searchEngine).getEnginePic(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    LogUtils.d("SearchEnginMansger", "SearchFrame-refreshSearchEngineUI()-onResponse");
                    // Volley may first call onResponse with a null bitmap when the image is not
                    // cached, so only a real bitmap is applied.
                    if (response.getBitmap() != null) {
                        if (engineIcon != null) {
                            engineIcon.setImageBitmap(response.getBitmap());
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d("SearchEnginMansger", "SearchFrame-refreshSearchEngineUI()-onErrorResponse=" + error.getMessage());
                    if (engineIcon != null) {
                        engineIcon.setImageResource(R.drawable.engin_default_bg);
                    }
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            LogUtils.d("SearchEnginMansger", "SearchFrame-refreshSearchEngineUI()-catch异常");
            e.printStackTrace();
        }
    }

    /**
     * If the bar was shown, it hides it and schedules one reposition 1 s later, dropping any
     * earlier pending one. quickInputShown stays true, so that later call still skips moves of
     * under 10 px. The bar's hide is called in every case.
     */
    public void resetQuickInput() {
        if (quickInputShown) {
            quickInputView.setVisibility(GONE);
            ThreadManager.getMainHandler().removeCallbacks(repositionRunnable);
            ThreadManager.getMainHandler().postDelayed(repositionRunnable, 1000);
        }
        quickInputView.hide();
    }

    /**
     * Entry point from ViewTextListener. It remembers the view to hide while searching and opens
     * the panel with the given text as url.
     */
    @Override
    public void showSearch(String text, View anchor) {
        anchorView = anchor;
        showWithUrl(text, false);
    }

    /**
     * 设置夜间和日间模式
     *
     * @param night true 夜间 false 日间模式
     */
    public void applyNightMode(boolean night) {
        historySearchView.applyTheme(night);
        historyView.applyNightMode(night);

        if (hotSearchView != null) {
            hotSearchView.applyTheme(night);
        }

        searchResultView.applyNightMode(night);
        if (night) {
            findViewById(R.id.search_frame_rl).setBackgroundResource(R.color.night_black_26);
            viewPager.setStyle(2);
            searchResultView.findViewById(R.id.view_search_result_rl).setBackgroundResource(R.color.night_black_25);
            engineIcon.setAlpha(NightModeManager.dimAlpha);

            // 搜索框底部剪头
            findViewById(R.id.icon_bottom_arrow).setAlpha(NightModeManager.dimAlpha);

            editText.setTextColor(getResources().getColor(R.color.hint_foreground_dark));
            clearButton.setAlpha(NightModeManager.dimAlpha);

        } else {
            findViewById(R.id.search_frame).setBackgroundResource(R.drawable.navigation_top_bg);
            findViewById(R.id.search_frame_rl).setBackgroundResource(R.color.white);
            viewPager.setStyle(1);
            searchResultView.findViewById(R.id.view_search_result_rl).setBackgroundResource(R.color.white);
            engineIcon.setAlpha(NightModeManager.fullAlpha);

            // 搜索框底部剪头
            findViewById(R.id.icon_bottom_arrow).setAlpha(NightModeManager.fullAlpha);

            editText.setTextColor(getResources().getColor(R.color.black));
            clearButton.setAlpha(NightModeManager.fullAlpha);
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_search) {
            String searchStr;
            String buttonText = searchButton.getText().toString();
            // With the search label, empty text is replaced by the hint, the engine manager is
            // told of the click and a hot word event is logged. Build failures are swallowed and
            // leave searchUrl null.
            if (buttonText.equals(getContext().getString(R.string.search))) {
                searchStr = editText.getText().toString();
                String searchUrl = null;
                try {
                    if (TextUtils.isEmpty(searchStr)){
                        searchStr = editText.getHint().toString();
                        SearchEngineManager.getInstance().onKeywordChanged("click");
                        //热词点击
                        StatisticsHelper.onEvent(BrowserConstants.SEARCH_HOTWORD_CLICK);
                    }
                    searchUrl = SearchEngineManager.getInstance().buildSearchUrl(searchStr);
                } catch (Exception e) {
                }
                //搜索按钮点击
                StatisticsHelper.onEvent("sug_item_c");
                saveAndSearch(searchUrl, searchStr);

            } else if (buttonText.equals(getContext().getString(R.string.cancel))) {
                // Cancel closes the panel and shows the anchor again; go opens the text as an
                // address.
                hideSelf(true);
            } else if (buttonText.equals(getContext().getString(R.string.go))) {
                searchOrGo();
            }
        } else if (vid == R.id.btn_clear) {
            // Setting empty text also runs the watcher's empty branch, which resets the label and
            // hides the clear button.
            editText.setText("");
            hideSearchResult();
        } else if (v.getId() == R.id.icon_change_search_engine) {
            showEnginePicker(false);
        }
    }

    public void setHideListener(StopListener l) {
        hideListener = l;
    }

    /**
     * Lets callers set the keyword that an engine switch with reload will search again.
     */
    public void setSearchKey(String key) {
        searchKey = key;
    }

    /**
     * Pulls a readable keyword or address out of url for the two mobile hosts checked below; any
     * other host leaves the box alone. The branches are tried in order, and the first match writes
     * the box.
     */
    private void fillEditFromUrl() {
        // 从百度、hao123 的链接中取出搜索词填入输入框
        if (TextUtils.isEmpty(url)) return ;
        String realHost = UrlUtils.getHost(url);
        final String HAO_BAIDU_TAG = "m.baidu.com";
        final String HAO_hao123_TAG = "m.hao123.com";
        if (!(HAO_BAIDU_TAG.equals(realHost) || HAO_hao123_TAG.equals(realHost))) return;

        LogUtils.d("zurl", "real=" + url);

        // All marker positions are found once up front. bdex_start_index is the first '&' anywhere
        // in the url.
        int hao_url_index = url.indexOf(BrowserConstants.HAO_URL_FROM);
        int baidu_url_index = url.indexOf(BrowserConstants.BAIDU_URL_FROM);
        int baidu_url2_index = url.indexOf(BrowserConstants.BAIDU_URL_FROM2);
        int bdex_start_index = url.indexOf("&");
        int baidu_word_index = url.indexOf(BrowserConstants.BAIDU_WORD_HOST);

        // With the first marker present, the text before it is shown.
        if (hao_url_index >= 0) {
            String hao_url = url.substring(0, hao_url_index);
            editText.setText(hao_url);
            LogUtils.d("zurl", "hao_url=" + hao_url);
        } else if (url.contains(BrowserConstants.BAIDU_WORD_HOST)) {
            // The keyword must end at the first '&', and that '&' must come after the marker; when
            // it does not, the box is left unchanged.
            if (baidu_word_index >= 0 && url.length() > baidu_word_index + BrowserConstants.BAIDU_WORD_HOST.length()
                    && bdex_start_index > baidu_word_index) {
                String hao_url_c = url.substring(baidu_word_index + BrowserConstants.BAIDU_WORD_HOST.length(), bdex_start_index);
                try {
                    hao_url_c = URLDecoder.decode(hao_url_c, "UTF-8");
                    editText.setText(hao_url_c);
                    LogUtils.d("zurl", "url_c=" + hao_url_c);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if ((url.contains(BrowserConstants.BAIDU_FROM_HOST) || url.contains(BrowserConstants.BAIDU_SEARCH_FROM_HOST))
                    && url.contains(BrowserConstants.BAIDU_URL_FROM)) {
                // Skips five characters past the marker and decodes the rest of the url as UTF-8.
                if (baidu_url_index >= 0 && url.length() > baidu_url_index + 5) {
                    String baidu_url_c = url.substring(baidu_url_index + 5, url.length());
                    try {
                        baidu_url_c = URLDecoder.decode(baidu_url_c, "UTF-8");
                        editText.setText(baidu_url_c);
                        LogUtils.d("zurl", "url_c=" + baidu_url_c);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else if ((url.contains(BrowserConstants.BAIDU_LOGO_HOST)
                    || url.contains(BrowserConstants.BAIDU_LOGO_HOST_M)) && url.contains(BrowserConstants.BAIDU_URL_FROM)) {
                // Like the branch above, but the text ends at the first '&', which must come more
                // than five characters after the marker.
                if (baidu_url_index >= 0 && bdex_start_index > baidu_url_index + 5) {
                    String baidu_url_c = url.substring(baidu_url_index + 5, bdex_start_index);
                    try {
                        baidu_url_c = URLDecoder.decode(baidu_url_c, "UTF-8");
                        editText.setText(baidu_url_c);
                        LogUtils.d("zurl", "baidulogo=" + baidu_url_c);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else if (baidu_url2_index >= 0 && url.length() > baidu_url2_index) {
                String baidu_url2 = url.substring(0, baidu_url2_index);
                editText.setText(baidu_url2);
                LogUtils.d("zurl", "baidu_2=" + baidu_url2);
            } else if (url.contains(BrowserConstants.BAIDU_LINK_URL)) {
                // replaceAll treats the constant as a regular expression, so any regex characters
                // in it act as patterns.
                String baidu_url2a = url.replaceAll(BrowserConstants.BAIDU_LINK_URL, "");
                editText.setText(baidu_url2a);
                LogUtils.d("zurl", "baidu_url2a=" + baidu_url2a);
            } else {
                // No marker matched, so the whole url is shown.
                editText.setText(url);
            }
        }
    }

}

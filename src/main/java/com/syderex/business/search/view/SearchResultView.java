/*
 * Shows search-box suggestions. search clears both lists at once and shows only the "search" term.
 * It then starts two asynchronous history queries. Each answer is applied on the main thread only
 * if its text still equals the current keyword, so results for older input are dropped. Matching
 * is a case-insensitive substring test. clear and applyNightMode reset or rebuild the shown lists
 * from the held state.
 */
package com.syderex.business.search.view;

import app.search.core.data.SuggestionInputListener;
import app.search.core.data.model.RecommendEntry;
import app.search.history.data.SearchHistoryEntry;
import app.search.history.data.SearchQueryCallback;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.syderex.browser.R;
import com.syderex.browser.callback.QueryResultListener;
import com.syderex.browser.callback.RetryListener;
import com.syderex.browser.history.HistoryEntry;
import com.syderex.browser.history.HistoryItemListener;
import com.syderex.browser.history.HistoryManager;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.view.HideIMListView;
import com.syderex.business.search.adapter.RecommendAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions for the text typed in the search box: a row of terms (first "search" plus the text
 * itself, then the searched terms holding it) and a list of visited pages whose title or url holds it.
 */
public class SearchResultView extends RelativeLayout {

    /**
     * The limit passed to both history queries. Filtering happens only on the entries that come
     * back.
     */
    private static final int QUERY_LIMIT = 200;

    private AutoLinefeedView termsView;
    private HideIMListView listView;
    private RecommendAdapter adapter;
    private List<String> terms = new ArrayList<>();
    /**
     * The text whose results are current. Callbacks compare against it to discard stale answers,
     * and clear sets it to null so no callback matches.
     */
    private String keyword;

    public SearchResultView(Context context) {
        this(context, null);
    }

    public SearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_search_result, this);
        termsView = findViewById(R.id.auto_linefeed_view);
        listView = findViewById(R.id.list);
        adapter = new RecommendAdapter(context);
        listView.setAdapter(adapter);
    }

    public void setListeners(HistoryItemListener itemListener, SuggestionInputListener inputListener) {
        adapter.setCallbacks(itemListener, inputListener);
    }

    public void setItemClickListener(AutoLinefeedView.ItemClickListener listener) {
        termsView.setItemClickListener(listener);
    }

    public void setHideImListener(RetryListener listener) {
        listView.setHideImListener(listener);
    }

    /**
     * Shows the suggestions for text. The same text is queried again only with force.
     */
    public void search(final String text, boolean force) {
        // The view is made visible even when the same text returns early below.
        setVisibility(VISIBLE);
        if (!force && TextUtils.equals(text, keyword)) {
            return;
        }
        keyword = text;
        adapter.setKeyword(text);
        // The old results are cleared right away, so lists for the previous text are never shown
        // next to the new keyword.
        adapter.updateData(new ArrayList<RecommendEntry>());
        showTerms(new ArrayList<SearchHistoryEntry>());

        HistoryManager.getInstance().querySearchHistory(QUERY_LIMIT, new SearchQueryCallback() {
            @Override
            public void notifyQueryResult(final List<SearchHistoryEntry> entries) {
                ThreadManager.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // If "ab" was typed and then "abc", answers for "ab" arrive with text ≠
                        // keyword and are dropped.
                        if (TextUtils.equals(text, keyword)) {
                            showTerms(entries);
                        }
                    }
                });
            }
        });
        HistoryManager.getInstance().queryHistoryAsync(QUERY_LIMIT, new QueryResultListener() {
            @Override
            public void notifyQueryResult(List<HistoryEntry> historyItems) {
                final List<RecommendEntry> pages = new ArrayList<>();
                for (HistoryEntry item : historyItems) {
                    // An untitled page shows its url as the title. Pages without a url are
                    // skipped.
                    String title = TextUtils.isEmpty(item.title) ? item.url : item.title;
                    if (item.url != null && (contains(title, text) || contains(item.url, text))) {
                        RecommendEntry entry = new RecommendEntry();
                        entry.titleUrl = title;
                        entry.url = item.url;
                        pages.add(entry);
                    }
                }
                // The filtering runs before the post, so only the finished list reaches the main
                // thread.
                ThreadManager.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.equals(text, keyword)) {
                            adapter.updateData(pages);
                        }
                    }
                });
            }
        });
    }

    private static boolean contains(String value, String text) {
        return value != null && value.toLowerCase().contains(text.toLowerCase());
    }

    private void showTerms(List<SearchHistoryEntry> entries) {
        terms = new ArrayList<>();
        // The first term is the search label followed by the quoted keyword. For "cat" it is the
        // label followed by "cat" in quotes.
        terms.add(String.format("%s\"%s\"", getResources().getString(R.string.search), keyword));
        for (SearchHistoryEntry entry : entries) {
            // Only searched terms containing the keyword are kept. Exact duplicates are skipped,
            // so each term appears once in first-seen order.
            if (contains(entry.content, keyword) && !terms.contains(entry.content)) {
                terms.add(entry.content);
            }
        }
        termsView.setItems(terms);
    }

    public void clear() {
        // Resetting keyword means the next search with the same text queries again, and pending
        // callbacks are discarded.
        keyword = null;
        terms = new ArrayList<>();
        termsView.setItems(terms);
        adapter.updateData(new ArrayList<RecommendEntry>());
    }

    public void applyNightMode(boolean night) {
        // Both lists are re-set from the held data, so their item views are rebuilt with the
        // current resources.
        termsView.setItems(terms);
        adapter.notifyDataSetChanged();
    }
}

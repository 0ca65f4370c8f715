/*
 * Shows recommendation entries as RecommendItem rows. The click listener, input listener and
 * current keyword are held here and pushed into each row every time it is bound.
 */
package com.syderex.business.search.adapter;

import app.search.core.data.SuggestionInputListener;
import app.search.core.data.model.RecommendEntry;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syderex.browser.base.BaseListAdapter;
import com.syderex.browser.history.HistoryItemListener;

public class RecommendAdapter extends BaseListAdapter<RecommendEntry> {

    private HistoryItemListener clickListener;
    private SuggestionInputListener handler;
    private String keyword;

    public RecommendAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(View view, int position, RecommendEntry item) {
        RecommendItem recommendItem = (RecommendItem) view;
        // This has to come before bind. RecommendItem.bind starts its title and summary loads only
        // when a keyword is set, and it checks each reply against that keyword.
        recommendItem.setCallbacks(clickListener, handler, keyword);
        recommendItem.bind(item);
    }

    @Override
    public View newView(Context context, RecommendEntry item, ViewGroup viewGroup, int position) {
        return new RecommendItem(context);
    }

    /**
     * A new keyword reaches a row only when that row is next bound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setCallbacks(HistoryItemListener cb, SuggestionInputListener handler) {
        this.clickListener = cb;
        this.handler = handler;
    }

}

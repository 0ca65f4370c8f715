/*
 * Fills a list with search history entries, one HistorySearchItem per row. newView creates the row
 * and attaches the item listener. bindView expects a row made by newView, because it casts the
 * view to HistorySearchItem before binding the entry.
 */
package com.syderex.business.search.adapter;

import app.search.core.base.SearchClickListener;
import app.search.history.data.SearchHistoryEntry;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syderex.browser.base.BaseListAdapter;
import com.syderex.business.search.view.HistorySearchItem;

public class HistorySearchAdapter extends BaseListAdapter<SearchHistoryEntry> {

    private static final String TAG = "HistoryItemAdapter";
    private SearchClickListener itemListener;

    public HistorySearchAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void bindView(View view, int position, SearchHistoryEntry item) {
        HistorySearchItem historyItem = (HistorySearchItem) view;
        historyItem.bind(item);
    }

    @Override
    public View newView(Context context, SearchHistoryEntry item, ViewGroup viewGroup, int position) {
        HistorySearchItem historyItem = new HistorySearchItem(context);
        // The listener is copied into the row when it is built. Call setItemListener before rows
        // exist, because rows already built keep whatever listener they were given.
        historyItem.setClickListener(itemListener);
        return historyItem;
    }

    class HistoryViewHolder {
        TextView titleView;
    }

    public void setItemListener(SearchClickListener itemListener) {
        this.itemListener = itemListener;
    }
}

/*
 * Feeds HistoryEntry rows to a sticky-header list and groups them by the first ten characters of
 * ts, the yyyy-MM-dd date. Multi-select state lives on the entries themselves, so check-all,
 * has-checked and the row views all read the same objects. prepareData must run before updateData,
 * because it reads the current list that updateData replaces.
 */
package com.syderex.browser.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.callback.EditStateListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * History rows (HistoryItem) under a sticky header per visit day (the date part of ts).
 */
public class HistoryAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final Context context;
    /**
     * Passed on to every row together with itemListener; the adapter never calls it itself.
     */
    private final EditStateListener menuHost;
    private HistoryItemListener itemListener;
    private List<HistoryEntry> data = new ArrayList<>();

    public HistoryAdapter(Context context, EditStateListener menuHost) {
        this.context = context;
        this.menuHost = menuHost;
    }

    public void setItemListener(HistoryItemListener listener) {
        this.itemListener = listener;
    }

    /** Keeps the selection of urls that are still listed after a re-query. */
    public void prepareData(List<HistoryEntry> newItems) {
        // Selection is matched by url, so every new entry with a selected url is checked, even
        // when several entries share it.
        Set<String> selected = new HashSet<>();
        for (HistoryEntry item : data) {
            if (item.selected) {
                selected.add(item.url);
            }
        }
        if (newItems != null) {
            for (HistoryEntry item : newItems) {
                // Entries whose url was not selected are set to false, overwriting whatever state
                // they came with.
                item.selected = selected.contains(item.url);
            }
        }
    }

    public void updateData(List<HistoryEntry> newItems) {
        // null becomes an empty list, so getCount and the selection loops never see null.
        data = newItems != null ? newItems : new ArrayList<HistoryEntry>();
        notifyDataSetChanged();
    }

    public List<HistoryEntry> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public HistoryEntry getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView is reused only when it is a HistoryItem; listeners are set on every bind,
        // so recycled rows also get listeners that were set after they were created.
        HistoryItem row = convertView instanceof HistoryItem ? (HistoryItem) convertView : new HistoryItem(context);
        row.setItemListener(itemListener, menuHost);
        row.bind(getItem(position));
        return row;
    }

    private String day(int position) {
        String ts = getItem(position).ts;
        // A null ts or one shorter than ten characters gives an empty day, so all such rows share
        // one header with blank text.
        return ts != null && ts.length() >= 10 ? ts.substring(0, 10) : "";
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView header = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(context).inflate(R.layout.history_list_header, parent, false);
        header.setText(day(position));
        return header;
    }

    @Override
    public long getHeaderId(int position) {
        // Equal day strings give equal ids, and consecutive rows with the same id share one
        // header.
        return day(position).hashCode();
    }

    public void handleItemClick(View view) {
        if (view instanceof HistoryItem) {
            ((HistoryItem) view).onItemTap();
        }
    }

    public void handleItemLongClick(View view, int position) {
        // Positions outside data are ignored, so no menu opens for them.
        if (view instanceof HistoryItem && position >= 0 && position < data.size()) {
            ((HistoryItem) view).showActionMenu((HistoryItem) view, getItem(position));
        }
    }

    public boolean hasCheckedItem() {
        for (HistoryEntry item : data) {
            if (item.selected) {
                return true;
            }
        }
        return false;
    }

    public boolean isCheckedAll() {
        for (HistoryEntry item : data) {
            if (!item.selected) {
                return false;
            }
        }
        // An empty list reports false instead of the vacuous true that the loop alone would give.
        return !data.isEmpty();
    }

    public void setAllChecked(boolean checked) {
        for (HistoryEntry item : data) {
            item.selected = checked;
        }
        // Notifying makes the visible rows rebind and show the new selection state.
        notifyDataSetChanged();
    }
}

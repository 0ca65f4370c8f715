/*
 * Keeps its own copy of the items and drives list rows through getView. A recycled row is reused
 * when the list offers one; otherwise the subclass creates a new row, and every row is bound again
 * for its position.
 */
package com.syderex.browser.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items: subclasses create a row view (newView) and fill it
 * (bindView).
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mData = new ArrayList<>();

    public BaseListAdapter(Context context) {
        mContext = context;
    }

    public abstract void bindView(View view, int position, T item);

    public abstract View newView(Context context, T item, ViewGroup parent, int position);

    /** Replaces the items and redraws the list. */
    public void updateData(List<T> data) {
        // Copies the list, so later changes to the caller's list reach the adapter only through
        // another updateData; null becomes an empty list with a count of 0.
        mData = data == null ? new ArrayList<T>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids don't stay stable across updateData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        // A recycled row skips newView, so bindView must reset every field it sets, or the row
        // keeps the previous item's content.
        View view = convertView != null ? convertView : newView(mContext, item, parent, position);
        bindView(view, position, item);
        return view;
    }
}

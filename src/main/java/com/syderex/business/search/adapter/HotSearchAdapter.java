/*
 * Lists hot search terms as plain strings, one HotSearchItem per row. The item listener is
 * attached when a row is created, and the term is bound each time a row is shown.
 */
package com.syderex.business.search.adapter;

import app.search.core.base.SearchClickListener;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syderex.browser.base.BaseListAdapter;
import com.syderex.business.search.view.HotSearchItem;

public class HotSearchAdapter extends BaseListAdapter<String> {


    private SearchClickListener itemListener;

    public HotSearchAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void bindView(View view, int position, String item) {
        HotSearchItem hotItem = (HotSearchItem) view;
        hotItem.bind(item);
    }

    @Override
    public View newView(Context context, String item, ViewGroup viewGroup, int position) {
        HotSearchItem hotItem = new HotSearchItem(context);
        hotItem.setClickListener(itemListener);
        return hotItem;
    }

    class HotViewHolder {
        TextView titleView;
    }

    /**
     * Only rows created after this call get the new listener, since newView copies it into each
     * row.
     */
    public void setItemListener(SearchClickListener itemListener) {
        this.itemListener = itemListener;
    }
}

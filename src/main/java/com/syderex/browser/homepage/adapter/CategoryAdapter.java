/*
 * Backs a RecyclerView with a list of strings, one row per string, and reports row taps to an
 * optional listener. onCreateViewHolder inflates each row and makes the adapter itself the row's
 * click handler. onBindViewHolder stores the row position as the view's tag, and onClick reads
 * that tag back, so the position passed to the listener is the one from the last bind.
 */
package com.syderex.browser.homepage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syderex.browser.R;

import java.util.List;

/**
 * Recyclerview适配器类
 *
 */

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ItemViewHolder> implements View.OnClickListener {

    /**
     * Read through on every count and bind, so changes to this list show only after the
     * RecyclerView is told to refresh.
     */
    private List<String> items;

    public CategoryAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        String title = items.get(position);
        holder.titleView.setText(title);
        // The position is boxed into the tag here; onClick casts it back to int, which works only
        // because every bound row gets this tag.
        holder.itemView.setTag(position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler, parent, false);
        // One shared handler for all rows; the row is told apart by its tag, not by the holder.
        v.setOnClickListener(this);
        return new ItemViewHolder(v);
    }

    protected static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_tv_title);
        }
    }

    private OnItemClickListener listener;

    /**
     * Returns this so the call can be chained after the constructor; passing null turns row taps
     * off.
     */
    public CategoryAdapter setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, (int) v.getTag());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

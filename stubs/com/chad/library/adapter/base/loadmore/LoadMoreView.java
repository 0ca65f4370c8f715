/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x, not the real library: the list's load-more footer.
 * A subclass names its layout and, inside it, the view shown while loading and the one shown after a
 * failed load (tapping the footer then retries).
 */
package com.chad.library.adapter.base.loadmore;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;

    private int status = STATUS_DEFAULT;

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    public int getLoadMoreStatus() {
        return status;
    }

    public void setLoadMoreStatus(int status) {
        this.status = status;
    }

    public void convert(BaseViewHolder holder) {
        boolean failed = status == STATUS_FAIL;
        // Every status but fail shows the loading view here, idle included, while the library
        // hides all footer views when idle.
        holder.getView(getLoadingViewId()).setVisibility(failed ? View.GONE : View.VISIBLE);
        holder.getView(getLoadFailViewId()).setVisibility(failed ? View.VISIBLE : View.GONE);
    }
}

/*
 * Tells the list adapter library's load-more footer which layout to inflate and which child views
 * show the loading and load-failed states; the library switches between them.
 */
package com.syderex.browser.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.syderex.browser.R;

/**
 * The footer of the news list: loading, or failed (tap to retry).
 */
public class FeedLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_feed_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }
}

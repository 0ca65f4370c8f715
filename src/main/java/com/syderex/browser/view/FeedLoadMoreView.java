package com.syderex.browser.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.syderex.browser.R;

/**
 * The footer of the news list: loading, failed (tap to retry) or no more.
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

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}

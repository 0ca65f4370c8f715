/*
 * Makes a new RecommendItem for every fresh row and fills it through RecommendItem.bind; bindView
 * casts the row view back, so every view it gets must come from newView.
 */
package com.syderex.browser.homepage.customlogo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syderex.browser.base.BaseListAdapter;

/**
 * Rows of RecommendView: one RecommendItem per site.
 */
public class RecommendAdapter extends BaseListAdapter<HomepageItem> {

    public RecommendAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(View view, int position, HomepageItem item) {
        ((RecommendItem) view).bind(item);
    }

    @Override
    public View newView(Context context, HomepageItem item, ViewGroup parent, int position) {
        return new RecommendItem(context);
    }
}

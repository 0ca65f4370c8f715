/*
 * GridView that measures itself at its full content height, so a scrolling parent does the
 * scrolling instead of the grid.
 */
package com.syderex.browser.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * <p>不可滚动的Gridview</p>
 *
 */

public class ExpandGridView extends GridView {

    public ExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandGridView(Context context) {
        super(context);
    }

    // 设置不滚动
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 fits within the 30 size bits of a MeasureSpec, and with AT_MOST this lets
        // the grid grow as tall as its rows need.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

    public ExpandGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}

/*
 * Stand-in for XUI's TabSegment, not the real library: a row of text tabs that scrolls sideways
 * (mode 0) or shares the width (mode 1), marks the selected tab by colour and an underline, and is
 * kept in step with a ViewPager both ways.
 */
package com.xuexiang.xui.widget.tabbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class TabSegment extends HorizontalScrollView {
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;

    private static final int NORMAL_COLOR = 0xFF666666;
    private static final int SELECTED_COLOR = 0xFF1E88E5;

    private final LinearLayout container;
    private final List<Tab> tabs = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    private boolean hasIndicator;
    private int mode = MODE_FIXED;
    private int itemSpaceInScrollMode;
    private int selectedIndex = -1;
    private ViewPager viewPager;

    public TabSegment(Context context) {
        this(context, null);
    }

    public TabSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        container = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                drawIndicator(canvas);
            }
        };
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setWillNotDraw(false);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    public TabSegment addTab(Tab tab) {
        final int index = tabs.size();
        tabs.add(tab);
        TextView view = new TextView(getContext());
        view.setText(tab.text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setTextColor(NORMAL_COLOR);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(index);
            }
        });
        tab.view = view;
        container.addView(view);
        layoutTabs();
        if (selectedIndex < 0) selectTab(0);
        return this;
    }

    public void setHasIndicator(boolean hasIndicator) {
        this.hasIndicator = hasIndicator;
        container.invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        layoutTabs();
    }

    public void setItemSpaceInScrollMode(int space) {
        this.itemSpaceInScrollMode = space;
        layoutTabs();
    }

    /**
     * Follows the pager's page and turns it on a tab tap. The tabs are the ones added with addTab
     * (the app passes useAdapterTitle false).
     */
    public void setupWithViewPager(ViewPager pager, boolean useAdapterTitle) {
        // useAdapterTitle is ignored here. In XUI's TabSegment, true makes it build the tabs from
        // the adapter's page titles.
        this.viewPager = pager;
        if (pager == null) return;
        // Only onPageSelected is followed, so the colour and underline jump when the page settles.
        // XUI's TabSegment also follows onPageScrolled and moves the indicator along with the
        // swipe.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        if (!tabs.isEmpty()) selectTab(pager.getCurrentItem());
    }

    /**
     * Obfuscated member whose meaning the app's call does not show; it hands in the hosting
     * activity, which this tab row needs nothing from.
     */
    public void H(Activity activity) {
    }

    private void selectTab(int index) {
        if (index < 0 || index >= tabs.size()) return;
        if (selectedIndex >= 0 && selectedIndex < tabs.size()) {
            tabs.get(selectedIndex).view.setTextColor(NORMAL_COLOR);
        }
        selectedIndex = index;
        final TextView view = tabs.get(index).view;
        view.setTextColor(SELECTED_COLOR);
        if (viewPager != null && viewPager.getCurrentItem() != index) viewPager.setCurrentItem(index);
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(Math.max(0, view.getLeft() - (getWidth() - view.getWidth()) / 2), 0);
            }
        });
        container.invalidate();
    }

    private void layoutTabs() {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            LinearLayout.LayoutParams lp;
            if (mode == MODE_SCROLLABLE) {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.leftMargin = i == 0 ? 0 : itemSpaceInScrollMode;
            } else {
                lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            }
            child.setLayoutParams(lp);
        }
    }

    private void drawIndicator(Canvas canvas) {
        if (!hasIndicator || selectedIndex < 0 || selectedIndex >= tabs.size()) return;
        View view = tabs.get(selectedIndex).view;
        float height = 2 * getResources().getDisplayMetrics().density;
        canvas.drawRect(view.getLeft(), container.getHeight() - height, view.getRight(), container.getHeight(), indicatorPaint);
    }

    public static class Tab {
        final CharSequence text;
        TextView view;

        public Tab(CharSequence text) {
            this.text = text;
        }
    }
}

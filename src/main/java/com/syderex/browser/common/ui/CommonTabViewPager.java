/*
 * Vertical layout built in code: a strip of equal-width title TextViews on top and a ViewPager
 * that fills the rest. The pager's own listener recolours the titles on each page change and
 * forwards all three page events to the single listener a caller sets, while a click on a title
 * moves the pager. Titles and pages are supplied separately through setTitles and setPageViews and
 * are matched by index only. refreshTabs runs after every change, so the current title always
 * shows the primary colour.
 */
package com.syderex.browser.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syderex.browser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tab titles over a pager of views; tapping a title or swiping switches the page.
 * Style 1 is the day look, 2 the night look.
 */
public class CommonTabViewPager extends LinearLayout {
    private final LinearLayout tabStrip;
    private final ViewPager viewPager;
    private final List<TextView> tabs = new ArrayList<>();
    /**
     * The list passed to setPageViews is kept as is, not copied, and its views are added to and
     * removed from the pager as the pager creates and destroys pages.
     */
    private List<View> pages = new ArrayList<>();
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Only 2 selects the night colours; every other value gets the day look.
     */
    private int style = 1;

    public CommonTabViewPager(Context context) {
        this(context, null);
    }

    public CommonTabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.common_tab_height)));
        viewPager = new ViewPager(context);
        // The pager gets an id from resources, since a view without an id does not have its state
        // saved and restored.
        viewPager.setId(R.id.common_tab_view_pager);
        // A height of 0 with weight 1 gives the pager all the height left below the tab strip.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshTabs();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setStyle(int style) {
        this.style = style;
        setBackgroundColor(getResources().getColor(style == 2 ? R.color.common_tab_bg_night : R.color.common_tab_bg_day));
        refreshTabs();
    }

    public void setTitles(List<String> titles) {
        tabStrip.removeAllViews();
        tabs.clear();
        for (int i = 0; i < titles.size(); i++) {
            // Copied into a final local so each click listener keeps its own page index.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            // A width of 0 with weight 1 splits the strip evenly between the titles.
            tabStrip.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tabs.add(tab);
        }
        refreshTabs();
    }

    public void setPageViews(List<View> views) {
        pages = views;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are their own keys, which is why instantiateItem returns the view itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A view can have only one parent, so a page must not be attached anywhere else
                // when the pager adds it.
                View page = pages.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        refreshTabs();
    }

    public void setSelectedPage(int index) {
        // Jumps without animation, and also recolours directly in case no page-selected event
        // follows, as when the index is unchanged.
        viewPager.setCurrentItem(index, false);
        refreshTabs();
    }

    public void setOnPageChangedListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    private void refreshTabs() {
        int current = viewPager.getCurrentItem();
        // Titles not selected use the night colour or the dialog-content colour, depending on
        // style; the selected one always uses colorPrimary, e.g. on page 1 of three, title 1 is
        // primary and titles 0 and 2 take the normal colour.
        int normal = getResources().getColor(style == 2 ? R.color.common_tab_text_night : R.color.dialog_content_color);
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == current ? getResources().getColor(R.color.colorPrimary) : normal);
        }
    }
}

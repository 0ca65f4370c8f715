/*
 * Builds the "add URL" screen: a title bar over a three-tab pager with recommendation, category
 * and custom-entry pages. The constructor inflates the layout and builds all three pages, but the
 * first show() also starts loading, sets up the category adapter and wires the custom-entry rows.
 * After that, each show() makes the view visible and reloads the recommendation and category
 * lists. Leaving, by back or after a URL is added, goes through onSelect, which hides this view,
 * shows the view set with setHideView, and resets the edit-logo view when an add was started from
 * it.
 */
package com.syderex.browser.homepage.customlogo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import com.syderex.browser.R;
import com.syderex.browser.callback.ResetListener;
import com.syderex.browser.callback.SelectListener;
import com.syderex.browser.common.ui.CommonTabViewPager;
import com.syderex.browser.common.ui.CommonTitleBar;
import com.syderex.browser.utils.ActivityUtils;
import com.syderex.browser.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义导航页view
 *
 */

public class CustomNaviView extends RelativeLayout implements SelectListener, View.OnClickListener,
        ViewPager.OnPageChangeListener {

    private CommonTabViewPager tabPager;
    private CommonTitleBar titleBar;

    private RecommendView recommendView;
    private ClassifyView classifyView;
    private View recommendContainer;
    private View classifyContainer;
    private CustomUrlAddView urlAddView;
    /**
     * Told to reset only when this screen closes while isAddingLogo is true; it must be set
     * whenever that flag may be set.
     */
    private ResetListener mEditLogoView;
    private ScrollView mScrollViewRecomm;
    private ScrollView mScrollViewClassify;
    /**
     * mHideView is shown again when this screen closes; the import bars and scroll views make up
     * the retry area shown after a load error.
     */
    private View mRecommendImportBar, mClassifyImportBar, mClassifyImportBarLayout, mHideView;
    /**
     * Set from outside with setAddingLogo and cleared in onSelect after the reset.
     */
    private boolean isAddingLogo = false;
    /**
     * Guards the one-time work in initPagesLazily.
     */
    private boolean mIsInit;

    public CustomNaviView(Context context) {
        this(context, null);
    }

    public CustomNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        initLayout();
    }

    private void initLayout() {
        inflate(getContext(), R.layout.view_vp_custom_navigation, this);

        titleBar = findViewById(R.id.custom_navi_title_bar);
        // The back button lands in onClick, which routes it to onSelect.
        titleBar.setOnBackListener(this);
        titleBar.setTitle(R.string.url_add);

        // Both pages must exist before setupTabs, since it adds their containers to the pager.
        initRecommendPage();
        initClassifyPage();

        urlAddView = new CustomUrlAddView(getContext());

        setupTabs();
        tabPager.setOnPageChangedListener(this);
    }

    /**
     * The titles and page views are added in the same order, so tab i shows page i:
     * recommendation, category, custom.
     */
    private void setupTabs() {
        tabPager = findViewById(R.id.vp_custom_navi);
        tabPager.setStyle(1);

        List<String> titles = new ArrayList<>();
        titles.add(getContext().getString(R.string.url_recommendation));
        titles.add(getContext().getString(R.string.url_classify));
        titles.add(getContext().getString(R.string.url_custom));
        tabPager.setTitles(titles);

        List<View> views = new ArrayList<>();
        views.add(recommendContainer);
        views.add(classifyContainer);
        views.add(urlAddView);
        tabPager.setPageViews(views);
    }

    private void initRecommendPage() {
        // Inflated without a parent; the pager adds it later.
        recommendContainer = RelativeLayout.inflate(getContext(), R.layout.view_recommend, null);
        recommendView = recommendContainer.findViewById(R.id.recommend_list);
        mRecommendImportBar = recommendContainer.findViewById(R.id.import_bookmark_rl);
        mScrollViewRecomm = recommendContainer.findViewById(R.id.scrollview_recomm);
        // A load error shows the retry bar and its scroll view, and a successful load hides both
        // again.
        recommendView.setComplete(new RecommendCallback() {
            @Override
            public void onError() {
                mRecommendImportBar.setVisibility(VISIBLE);
                mRecommendImportBar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ActivityUtils.isNetworkAvailable(getContext())) {
                            // The retry reloads only when the network is up; otherwise a toast
                            // explains why nothing happens.
                            recommendView.refresh();
                        } else {
                            ToastUtils.getInstance().show(R.string.no_network_refresh_toast);
                        }
                    }
                });
                mScrollViewRecomm.setVisibility(VISIBLE);
            }

            @Override
            public void complete() {
                mRecommendImportBar.setVisibility(GONE);
                mScrollViewRecomm.setVisibility(GONE);
            }
        });
    }

    private void initClassifyPage() {
        classifyContainer = RelativeLayout.inflate(getContext(), R.layout.view_classify, null);
        classifyView = classifyContainer.findViewById(R.id.classify_list);
        mClassifyImportBarLayout = classifyContainer.findViewById(R.id.import_bookmark_rl);
        mScrollViewClassify = classifyContainer.findViewById(R.id.scrollview_classify);
        // Found by the same id as mClassifyImportBarLayout, so both fields refer to one view.
        mClassifyImportBar = classifyContainer.findViewById(R.id.import_bookmark_rl);
        classifyView.setComplete(new RecommendCallback() {
            @Override
            public void onError() {
                mClassifyImportBarLayout.setVisibility(VISIBLE);
                mClassifyImportBar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ActivityUtils.isNetworkAvailable(getContext())) {
                            // The category retry reruns loadData, which again chooses between the
                            // cache and the server.
                            classifyView.loadData();
                        } else {
                            ToastUtils.getInstance().show(R.string.no_network_refresh_toast);
                        }
                    }
                });
                mScrollViewClassify.setVisibility(VISIBLE);
            }

            @Override
            public void complete() {
                mClassifyImportBarLayout.setVisibility(GONE);
                mScrollViewClassify.setVisibility(GONE);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pageIndex) {
        // Any tab change closes the soft keyboard left open by the custom-entry page.
        urlAddView.hideKeyboard();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Called by the back button and by CustomUrlAddView after each add attempt.
     */
    @Override
    public void onSelect() {
        this.setVisibility(View.GONE);
        urlAddView.hideKeyboard();
        if (mHideView != null) {
            mHideView.setVisibility(View.VISIBLE);
        }

        // The flag is cleared after the reset so that a later close doesn't reset again.
        if (isAddingLogo) {
            mEditLogoView.onReset();
            isAddingLogo = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_img_back:
                onSelect();
                break;
            default:
                break;
        }
    }

    /**
     * The first call does the one-time setup before anything loads; initAdapter must run before
     * classifyView.loadData, or the category results have no adapter to go to.
     */
    public void show() {
        if (!mIsInit) {
            initPagesLazily();
        }
        this.setVisibility(View.VISIBLE);
        recommendView.loadClassify(null);
        classifyView.loadData();
    }

    private void initPagesLazily() {
        recommendView.refresh();

        classifyView.initAdapter();

        // This also binds the custom page's entry rows, which do nothing before the first show().
        urlAddView.setListener(this);

        mIsInit = true;
    }

    public void setTitleBarVisible(boolean visible) {
        // Passed on to the title bar as its enabled state.
        titleBar.setTitleBarEnabled(visible);
    }

    public void setEditLogoView(ResetListener editLogoView) {
        mEditLogoView = editLogoView;
    }

    public void setHideView(View hideView) {
        mHideView = hideView;
    }

    public void setAddingLogo(boolean isAddLogo) {
        this.isAddingLogo = isAddLogo;
    }

    public boolean isAddLogo() {
        return isAddingLogo;
    }
}

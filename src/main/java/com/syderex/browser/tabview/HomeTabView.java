/*
 * Builds and drives the browser home page from views already inflated inside the given container:
 * a search box with rolling hint text, a QR-code button, a logo grid, card navigation and a tabbed
 * news pager with one feed fragment per category pair. The constructor fills the category list and
 * runs initViews, which finds the views, builds the pager, registers for settings and loads the
 * logos. bind must follow to supply the search frame and logo editor, and it registers listeners
 * with the logo, card and search-engine managers; onDestroy removes them again. Logos pass through
 * updateLogoList, which may overwrite entries from server configuration and save them. The
 * hintShowing flag is shared by the hint, stop and visibility methods and decides whether the
 * marquee may flip.
 */
package com.syderex.browser.tabview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syderex.browser.R;
import com.syderex.browser.activity.BrowserActivity;
import com.syderex.browser.callback.ClickListener;
import com.syderex.browser.callback.FinishListener;
import com.syderex.browser.callback.GestureListener;
import com.syderex.browser.callback.ImageContainerListener;
import com.syderex.browser.callback.LoadListener;
import com.syderex.browser.callback.SettingsListener;
import com.syderex.browser.callback.StopListener;
import com.syderex.browser.callback.ViewTextListener;
import com.syderex.browser.config.AppConfig;
import com.syderex.browser.homepage.HomePageLoader;
import com.syderex.browser.homepage.CardNavigateManager;
import com.syderex.browser.homepage.adapter.FragmentListPagerAdapter;
import com.syderex.browser.homepage.behavior.uc.UcNewsHeaderPagerBehavior;
import com.syderex.browser.homepage.customlogo.CustomLogoManager;
import com.syderex.browser.homepage.customlogo.HomeLogoView;
import com.syderex.browser.homepage.customlogo.HomepageItem;
import com.syderex.browser.homepage.customlogo.LogoInfo;
import com.syderex.browser.homepage.customlogo.ResultCallback;
import com.syderex.browser.homepage.customlogo.ServerLogoNode;
import com.syderex.browser.homepage.customlogo.ServerLogoProvider;
import com.syderex.browser.search.SearchEngineManager;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.ui.homepage.HomeFeedRecommendFragment;
import com.syderex.browser.utils.ClickUtils;
import com.syderex.browser.utils.ConfigWrapper;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.utils.PermissionUtils;
import com.syderex.browser.view.SearchFrame;
import com.syderex.business.qrcode.zxing.CaptureActivity;
import com.xuexiang.xui.widget.tabbar.TabSegment;
import com.xuexiang.xui.widget.textview.marqueen.MarqueeFactory;
import com.xuexiang.xui.widget.textview.marqueen.MarqueeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class HomeTabView implements View.OnClickListener, View.OnLongClickListener, StopListener, SettingsListener {
    /**
     * Each pair is a tab label and the type string passed to HomeFeedRecommendFragment.setType;
     * list order becomes tab and page order. initViews may clear it, which leaves the pager with
     * no pages.
     */
    private List<Pair<String, String>> hotTabs = new LinkedList<Pair<String, String>>();
    private ViewGroup container;
    private BrowserActivity activity;
    private View homeFrame;
    private TabSegment newsTab;
    private ViewPager newsPager;
    private List<Fragment> newsFragments;
    private RelativeLayout searchBox;
    private MarqueeView searchText;
    private ImageView qrcodeButton;
    private View lemonBg;
    private View contentView;
    private View cardNavigate;
    private FrameLayout newsHeaderPager;
    private UcNewsHeaderPagerBehavior newsBehavior;
    /**
     * Supplies the marquee's text views; its data is either the search-engine suggestions or a
     * one-item list holding the default input hint.
     */
    MarqueeFactory<TextView, String> marqueeAdapter;
    /**
     * True while the marquee shows only the static input hint. Flipping is started only when this
     * is false, and resetSearch reports the displayed index only when false; it starts true so
     * nothing flips before refreshSearchHints decides.
     */
    private boolean hintShowing = true;

    /**
     * Created once by initNavigate; the null check there keeps a later call from loading a second
     * time.
     */
    HomePageLoader homepageHelper = null;


    // 底部提示
    private RelativeLayout bottomTip;
    private View bottomTipView;

    private ViewTextListener searchFrame;
    private GestureListener swipeListener;
    private LoadListener homeCallback;
    private ImageContainerListener logoEditor;
    private HomeLogoView logoView;

    private String searchHint = "";

    /**
     * Registered with CustomLogoManager in bind and removed in onDestroy. The refresh is posted to
     * the UI thread because refreshLogo changes views.
     */
    private ResultCallback logoChangeListener = new ResultCallback() {
        @Override
        public void onResult(boolean result) {
            ThreadManager.runOnUiThread(new Runnable() {
                public void run() {
                    refreshLogo();
                }
            });
        }
    };

    // 云配logo
    private void updateLogoList(List<HomepageItem> list){

        // Applies server-configured logo overrides to list in place, saving through
        // CustomLogoManager when anything changes. user_type defaults to 1; a type-1 user whose
        // list does not hold exactly 5 items is switched to type 2 and committed, so full
        // replacement is refused for them from then on. Example: stored 1, list of 6 items, so 2
        // is written and used below.
        int user_type = ConfigWrapper.getInt("user_type", 1);

        if (1 == user_type) {
            if (list.size() != 5) {
                ConfigWrapper.putInt("user_type", 2);
                ConfigWrapper.commit();
                user_type = 2;
            }
        }

        // Each early return below leaves list untouched, so refreshLogo shows the local logos
        // unchanged.
        ServerLogoNode serverLogoNode = ServerLogoProvider.getServerLogoNode();

        if (serverLogoNode == null) {
            LogUtils.debug("updateLogoListByServer", "ServerLogoNode == null");
            return;
        }

        String replace_all = serverLogoNode.replaceAll;
        if (TextUtils.isEmpty(replace_all)) {
            LogUtils.debug("updateLogoListByServer", "replace_all == null");
            return;
        } else {

            // Only the exact strings "true" and "false" are accepted; any other value aborts
            // without changes.
            if (TextUtils.equals("true", replace_all) || TextUtils.equals("false", replace_all)) {

            } else {
                LogUtils.debug("updateLogoListByServer", "replace_all is not true or false !");
                return;
            }

        }

        List<LogoInfo> logoInfos = serverLogoNode.logoInfos;

        if (logoInfos == null || logoInfos.size() == 0) {

            LogUtils.debug("updateLogoListByServer", "logo_info == null or size == 0 !");

            return;
        }

        // Full replacement copies server entries onto list positions by index, and only when the
        // server sends exactly 5 and the user is not type 2. For a type-1 user the earlier check
        // guarantees the list also has 5 items, so list.get(i) stays in range.
        if (TextUtils.equals("true", replace_all)) {

            if (logoInfos.size() != 5) {

                LogUtils.debug("updateLogoListByServer", "logo_info  size != 7 !");

                return;
            }

            if (user_type == 2) {
                LogUtils.debug("updateLogoListByServer", "user_type == 2 !");
                return;
            }

            synchronized (list) {
                for (int i = 0; i < logoInfos.size(); i++) {

                    HomepageItem logo = list.get(i);

                    LogoInfo info = logoInfos.get(i);

                    long old_id = logo.id;

                    // Id, title, url, icon url and icon type are overwritten; any other fields of
                    // the item keep their local values.
                    logo.id = info.newId;
                    logo.title = info.title;
                    logo.url = info.url;
                    logo.iconUrl = info.iconUrl;
                    logo.iconType = info.iconType;


                    LogUtils.debug("updateLogoListByServer", "替换 --->  " + old_id + "  为----> " + logo.id);

                }

                CustomLogoManager.getInstance().saveLogos(list);

            }
        } else if (TextUtils.equals("false", replace_all)) {

            // Selective mode: each server entry names an oldId, and list items with that id are
            // overwritten. Level 1 applies only to type-1 users. Level 2 applies to any user but
            // needs oldId above 0 and skips items the user has edited unless oldId equals newId.
            // Other levels are ignored. Example: item 12 edited by the user, entry oldId 12 newId
            // 30 level 2, so the item is kept; with newId 12 it is refreshed.
            boolean replace_flag = false;

            synchronized (list) {
                for (int i = 0; i < logoInfos.size(); i++) {

                    LogoInfo info = logoInfos.get(i);

                    int replace_level = info.replaceLevel;

                    if (replace_level == 1 && user_type == 1) {

                        // The scan does not stop at the first match, so every item carrying oldId
                        // is replaced.
                        for (int j = 0; j < list.size(); j++) {

                            if (list.get(j).id == info.oldId) {

                                long old_id = list.get(j).id;

                                list.get(j).id = info.newId;
                                list.get(j).title = info.title;
                                list.get(j).url = info.url;
                                list.get(j).iconUrl = info.iconUrl;
                                list.get(j).iconType = info.iconType;


                                LogUtils.debug("updateLogoListByServer", "replace_level == 1" + "  替换 --->  " + old_id + "  为----> " + info.newId);

                                replace_flag = true;

                            }

                        }


                    } else if (replace_level == 2) {

                        for (int j = 0; j < list.size(); j++) {

                            if (list.get(j).id == info.oldId && info.oldId > 0) {

                                long old_id = list.get(j).id;

                                if (info.oldId == info.newId || !CustomLogoManager.getInstance().isUserEdited(info.oldId)) {

                                    list.get(j).id = info.newId;
                                    list.get(j).title = info.title;
                                    list.get(j).url = info.url;
                                    list.get(j).iconUrl = info.iconUrl;
                                    list.get(j).iconType = info.iconType;


                                    LogUtils.debug("updateLogoListByServer", "replace_level == 2" + "  替换 --->  " + old_id + "  为----> " + info.newId);

                                    replace_flag = true;

                                }

                            }

                        }


                    }

                }

                // Saving and the statistics event happen only if at least one item was replaced in
                // this pass.
                if (replace_flag) {

                    CustomLogoManager.getInstance().saveLogos(list);

                    StatisticsHelper.onEvent("a58");
                }
            }

        }


        return;
    }

    /**
     * Called by CardNavigateManager, for example after the refreshAsync started in bind; the card
     * views are rebuilt on the UI thread.
     */
    private ClickListener navigateListener = new ClickListener() {
        @Override
        public void onClick() {
            ThreadManager.runOnUiThread(new Runnable() {
                public void run() {
                    CardNavigateManager.getInstance().bindCardViews((LinearLayout) contentView, activity);
                }
            });
        }
    };

    /**
     * Called by SearchEngineManager once registered in bind; hints are rebuilt on the UI thread
     * because the marquee is a view.
     */
    private FinishListener hintsListener = new FinishListener() {
        @Override
        public void onFinish() {
            ThreadManager.runOnUiThread(new Runnable() {
                public void run() {
                    refreshSearchHints();
                }
            });
        }
    };

    /**
     * The container must already hold the home layout, and its context must be a BrowserActivity
     * since initViews casts it when building the pager adapter. Callbacks such as the search frame
     * arrive later through bind.
     */
    public HomeTabView(ViewGroup container, BrowserActivity activity) {
        this.container = container;
        this.activity = activity;
        hotTabs.add(new Pair<String, String>("国内", "7"));
        hotTabs.add(new Pair<String, String>("国际", "8"));
        hotTabs.add(new Pair<String, String>("社会", "5"));
        hotTabs.add(new Pair<String, String>("娱乐", "10"));
        hotTabs.add(new Pair<String, String>("体育", "12"));
        hotTabs.add(new Pair<String, String>("财经", "32"));
        hotTabs.add(new Pair<String, String>("科技", "13"));
        hotTabs.add(new Pair<String, String>("健康", "17"));
        hotTabs.add(new Pair<String, String>("军事", "27"));
        hotTabs.add(new Pair<String, String>("游戏", "31"));
        hotTabs.add(new Pair<String, String>("影视", "40"));
        hotTabs.add(new Pair<String, String>("汽车", "35"));

        initViews();
    }

    /**
     * Needs newsHeaderPager to be set. When the layout has no logo view, logoView stays null and
     * no logos are loaded; logoEditor is normally still null here and is applied again in
     * bindListeners.
     */
    private void initLogoView() {
        logoView = container.findViewById(R.id.view_homepage_logo);
        if (logoView != null) {
            logoView.setRootLayout(newsHeaderPager);
            if (logoEditor != null) {
                logoView.setIEditLogo(logoEditor);
            }
            refreshLogo();
        }
    }

    /**
     * Works on a fresh copy of the manager's logos, so updateLogoList edits the copy and saves it
     * through the manager. The list-full hook runs only while AppConfig.logoListFullHandled is
     * false, then sets it. The view shows only when card logos are enabled and the list is
     * non-empty.
     */
    private void refreshLogo() {
        List<HomepageItem> datas = new ArrayList<HomepageItem>();
        datas.addAll(CustomLogoManager.getInstance().getLogos());
        if (datas.size() == CustomLogoManager.MAX_COUNT && !AppConfig.logoListFullHandled) {
            ConfigManager.getInstance().onLogoListFull();
            AppConfig.logoListFullHandled = true;
        }


        updateLogoList(datas);
        logoView.setLogos(datas);

        if (ConfigManager.getInstance().isCardLogosEnabled()) {
            if (datas.size() == 0) {
                logoView.setVisibility(View.GONE);
            } else {
                logoView.setVisibility(View.VISIBLE);
            }
        } else {
            logoView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from bind after the callbacks are stored. Only a SearchFrame gets this object as its
     * hide listener, which leads to onStop restoring the marquee when search closes. The logo
     * editor is set here too because initLogoView ran before bind supplied it.
     */
    private void bindListeners() {
        qrcodeButton.setOnClickListener(this);
        searchBox.setOnClickListener(this);

        if (searchFrame instanceof SearchFrame) {
            ((SearchFrame) searchFrame).setHideListener(this);
        }

        if (logoView != null) {
            if (logoEditor != null) {
                logoView.setIEditLogo(logoEditor);
            }
        }
    }

    /**
     * Loads home-page content into the card navigation view through HomePageLoader, at most once
     * per instance.
     */
    private void initNavigate() {
        if (homepageHelper == null) {
            homepageHelper = new HomePageLoader(cardNavigate);
            homepageHelper.load();
        }
    }



    /**
     * Only the night branch is applied; at startup in day mode the layout's own backgrounds stay.
     */
    private void applyStartupNightMode(){
        if (ConfigManager.getInstance().isNightMode()) {
            applyNightMode(true);
        }
    }

    /**
     * Order matters: the marquee adapter must exist before refreshSearchHints, and the header
     * pager's layout params must carry a UcNewsHeaderPagerBehavior or the cast below fails.
     */
    private void initViews() {
        searchBox = container.findViewById(R.id.search_box);
        searchText = container.findViewById(R.id.search_box_text_view);
        marqueeAdapter = new CommonMarqueeAdapter(activity);
        searchText.setMarqueeFactory(marqueeAdapter);
        marqueeAdapter.setOnItemClickListener(new MarqueeFactory.OnItemClickListener<TextView, String>() {
            @Override
            public void onItemClick(View mView, MarqueeFactory.ViewHolder<TextView, String> marqueeInfo) {
                resetSearch();
            }
        });
        refreshSearchHints();
        qrcodeButton = container.findViewById(R.id.search_box_btn_qrcode);
        lemonBg = container.findViewById(R.id.lemon_bg);
        cardNavigate = container.findViewById(R.id.card_navigate);

        // 底部提示模块
        bottomTip = container.findViewById(R.id.rl_bottom_tip);

        homeFrame = container.findViewById(R.id.home_frame);
        newsHeaderPager = container.findViewById(R.id.id_uc_news_header_pager);

        contentView = container.findViewById(R.id.content);
        CardNavigateManager.getInstance().bindCardViews((LinearLayout) contentView, activity);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) container.findViewById(R.id.id_uc_news_header_pager).getLayoutParams();
        newsBehavior = ((UcNewsHeaderPagerBehavior) params.getBehavior());
        newsBehavior.setActivity(activity);

        newsPager = container.findViewById(R.id.id_uc_news_content);
        newsTab = container.findViewById(R.id.id_uc_news_tab);

        newsFragments = new ArrayList<>();

        // For channel 10 or 2 with ENABLE_NEWS stored as false, the tab strip is hidden, card
        // navigation shown and the category list emptied, so the loop below creates no fragments
        // or tabs.
        if (!ConfigWrapper.getBoolean("ENABLE_NEWS", true) && (AppConfig.channel == 10 || AppConfig.channel == 2)) {
            newsTab.setVisibility(View.GONE);
            cardNavigate.setVisibility(View.VISIBLE);
            hotTabs.clear();
        }

        // This setting only hides the tab strip and pager; the fragments are still built, so
        // onBooleanSetting can show them again without rebuilding.
        if (!ConfigManager.getInstance().isCardNewsEnabled()) {
            newsTab.setVisibility(View.GONE);
            newsPager.setVisibility(View.GONE);
        }

        searchHint = "bd";

        // Fragment i and tab i come from the same pair, keeping tab indices aligned with pager
        // positions for setupWithViewPager.
        for (int i = 0; i < hotTabs.size(); i++) {
            HomeFeedRecommendFragment fragment = new HomeFeedRecommendFragment();
            fragment.setType(hotTabs.get(i).second);
            newsFragments.add(fragment);
            newsTab.addTab(new TabSegment.Tab(hotTabs.get(i).first));
        }


        // 16 dp in pixels, used both as the gap between tabs in scroll mode and as the strip's
        // left and right padding.
        int itemSpace = com.xuexiang.xui.utils.DensityUtils.dp2px(activity, 16);

        newsTab.setHasIndicator(true);
        newsTab.setMode(0);
        newsTab.setItemSpaceInScrollMode(itemSpace);
        newsTab.setupWithViewPager(newsPager, false);
        newsTab.setPadding(itemSpace, 0, itemSpace, 0);
        newsTab.H(activity);

        newsPager.setAdapter(new FragmentListPagerAdapter(newsFragments, ((BrowserActivity) container.getContext()).getSupportFragmentManager()));

        newsPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onNewsPageSelected(position);
            }
        });

        // The page listener fires only on changes, so the page shown first is loaded explicitly
        // here.
        onNewsPageSelected(newsPager.getCurrentItem());

        // Setting changes arrive through onBooleanSetting and the other SettingsListener methods
        // until onDestroy removes this listener.
        ConfigManager.getInstance().addListener(this);

        // initLogoView needs newsHeaderPager to be assigned already. applyStartupNightMode calls
        // logoView, so it has to run after initLogoView.
        initLogoView();
        applyStartupNightMode();
        // Taps on the search icon go through onClick and open search the same way as the box.
        container.findViewById(R.id.search_box_icon).setOnClickListener(this);

        initNavigate();
    }

    /**
     * Ignores positions outside the fragment list, including any position when the list is empty;
     * only feed fragments are told to start loading.
     */
    private void onNewsPageSelected(int position) {
        if (newsFragments != null) {
            if (position >=0 && position < newsFragments.size()) {
                Fragment fragment = newsFragments.get(position);
                if (fragment instanceof HomeFeedRecommendFragment) {
                    ((HomeFeedRecommendFragment) fragment).startLoading();
                }
            }
        }
    }

    /**
     * Does nothing until bind has supplied a searchFrame. While rolling hints are shown, the index
     * of the visible hint is passed to setSelectedIndex before the search frame opens.
     */
    private void resetSearch() {
        // The marquee is stopped and hidden while the search frame is open; onStop makes it
        // visible again.
        if (searchFrame != null) {
            searchText.stopFlipping();
            searchText.setVisibility(View.INVISIBLE);

            if (!hintShowing) {
                SearchEngineManager.getInstance().setSelectedIndex(searchText.getDisplayedChild());
            }
            searchFrame.showSearch("", homeFrame);
        }
    }

    /**
     * Rolling hints need hot search enabled and at least two suggestions; with one or none the
     * static hint is shown and flipping stops. In rolling mode the keyword "show" is reported to
     * the search engine before flipping starts.
     */
    public void refreshSearchHints() {
        if (ConfigManager.getInstance().isHotSearchEnabled() && SearchEngineManager.getInstance().getSuggestions().size() > 1) {
            marqueeAdapter.setData(SearchEngineManager.getInstance().getSuggestions());
            SearchEngineManager.getInstance().onKeywordChanged("show");
            hintShowing = false;
            searchText.startFlipping();
        } else {

            marqueeAdapter.setData(Arrays.asList(activity.getResources().getString(R.string.search_input_hint)));
            hintShowing = true;
            searchText.stopFlipping();
        }

    }

    /**
     * Called when the search frame hides. Flipping restarts only in rolling mode and while the
     * home frame is visible, but the marquee is made visible in every case.
     */
    @Override
    public void onStop() {
        if (!hintShowing) {
            if (homeFrame.getVisibility() == View.VISIBLE) {
                searchText.startFlipping();
            }
        }
        searchText.setVisibility(View.VISIBLE);
    }

    /**
     * Forwards the pause to the header behavior; the other views need nothing here.
     */
    public void onPause() {
        newsBehavior.onPause();
    }

    /**
     * Unregisters from the same managers bind registered with, then drops the listener references.
     */
    public void onDestroy() {
        CustomLogoManager.getInstance().removeListener(logoChangeListener);
        logoChangeListener = null;
        CardNavigateManager.getInstance().removeListener(navigateListener);
        navigateListener = null;
        SearchEngineManager.getInstance().removeListener(hintsListener);
        hintsListener = null;
        ConfigManager.getInstance().removeListener(this);
    }

    /**
     * The root home frame, whose visibility setHomeVisibility controls together with marquee
     * flipping.
     */
    public View getHomeFrame() {
        return homeFrame;
    }

    /**
     * Stores the callbacks first, since bindListeners and later clicks read them; tabManager is
     * accepted but not kept. refreshAsync may call navigateListener soon after it is registered.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void bind(TabViewManager tabManager, ViewTextListener searchFrame, GestureListener swipeListener, LoadListener homeCallback, ImageContainerListener logoEditor) {
        this.searchFrame = searchFrame;
        this.swipeListener = swipeListener;
        this.homeCallback = homeCallback;
        this.logoEditor = logoEditor;
        bindListeners();
        CustomLogoManager.getInstance().addListener(logoChangeListener);
        CardNavigateManager.getInstance().addListener(navigateListener);
        CardNavigateManager.getInstance().refreshAsync();
        SearchEngineManager.getInstance().addListener(hintsListener);
    }

    public void onResume() {

    }

    public void onScroll(int scrollY) {

    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Taps that ClickUtils reports as too fast are dropped before any action.
        if (ClickUtils.isFastClick()) {
            return;
        }

        if ((view.getId() == R.id.search_box) || (view.getId() == R.id.search_box_icon)) {
            resetSearch();
        } else if (view.getId() == R.id.search_box_btn_qrcode) {
            // 跳转到二维码扫描界面
            if (!PermissionUtils.requestCameraPermission((Activity) container.getContext())) {
                // The scanner opens only when requestCameraPermission returns false; otherwise
                // nothing else happens on this tap.
                container.getContext().startActivity(new Intent(container.getContext(), CaptureActivity.class));
                ((Activity) container.getContext()).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        } else if (view.getId() == R.id.tv_bottom_tip_setting) {

            // The settings and close links of the bottom tip both remove the tip view and hide its
            // holder.
            bottomTip.removeView(bottomTipView);
            bottomTip.setVisibility(View.GONE);
        } else if (view.getId() == R.id.tv_bottom_tip_close) {

            bottomTip.removeView(bottomTipView);
            bottomTip.setVisibility(View.GONE);
        }
    }


    /**
     * Resets the header behavior, then scrolls the current feed fragment to the top. Any Throwable
     * from the adapter lookup or cast is caught and ignored, leaving the pager as it was.
     */
    public void refreshCurrentNews() {
        newsBehavior.reset();
        ViewPager newsPager = container.findViewById(R.id.id_uc_news_content);
        int position = newsPager.getCurrentItem();
        try {
            FragmentListPagerAdapter adapter = (FragmentListPagerAdapter) newsPager.getAdapter();
            if (adapter.getItem(position) instanceof HomeFeedRecommendFragment) {
                HomeFeedRecommendFragment fragment = (HomeFeedRecommendFragment) adapter.getItem(position);
                fragment.scrollToTop();
            }
        } catch (Throwable th) {

        }

    }

    /**
     * Marquee flipping follows home visibility: it resumes on VISIBLE only in rolling mode and
     * stops for any other value.
     */
    public void setHomeVisibility(int visibility) {
        homeFrame.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            if (!hintShowing) {
                searchText.startFlipping();
            }
        } else {
            searchText.stopFlipping();
        }
    }


    /**
     * Each handled key returns early; ENABLE_FULL_SCREEN and keys not listed have no effect.
     * Enabling logos shows the view only if the manager has logos, matching refreshLogo.
     */
    @Override
    public void onBooleanSetting(String key, boolean value) {
        if (key.equals("CARD_LOGOS_ENABLE")) {
            if (value) {
                List<HomepageItem> datas = CustomLogoManager.getInstance().getLogos();
                if (datas != null && datas.size() > 0) {
                    logoView.setVisibility(View.VISIBLE);
                }
            } else {
                logoView.setVisibility(View.GONE);
            }
            return;
        }

        if (key.equals("ENABLE_FULL_SCREEN")) {
            return;
        }

        // The current feed is reset and scrolled to the top before the tab strip and pager change
        // visibility.
        if (key.equals("CARD_NEWS_ENABLE")) {
            refreshCurrentNews();
            if (value) {
                newsTab.setVisibility(View.VISIBLE);
                newsPager.setVisibility(View.VISIBLE);
            } else {
                newsTab.setVisibility(View.GONE);
                newsPager.setVisibility(View.GONE);
            }
            return;
        }

        // Rebuilding the card views lets CardNavigateManager apply the new sites setting.
        if (key.equals("CARD_SITES_ENABLE")) {
            CardNavigateManager.getInstance().bindCardViews((LinearLayout) contentView, activity);
            return;
        }

    }

    /**
     * true applies the night colors and false the day look; the search box gets its drawable back
     * in day mode. Every feed fragment is also told the theme.
     */
    public void applyNightMode(boolean forceEnabled) {
        logoView.setNightMode(forceEnabled);
        if (forceEnabled) {
            lemonBg.setBackgroundColor(lemonBg.getResources().getColor(R.color.night_black_25));
            searchBox.setBackgroundColor(searchBox.getResources().getColor(R.color.night_black_26));
            newsHeaderPager.setBackgroundColor(newsHeaderPager.getResources().getColor(R.color.night_black_25));
            contentView.setBackgroundColor(contentView.getResources().getColor(R.color.night_black_25));
            container.findViewById(R.id.rl_container).setBackgroundColor(
                    container.getResources().getColor(R.color.night_black_25));
            newsTab.setBackgroundColor(newsTab.getResources().getColor(R.color.night_black_25));
        } else {
            lemonBg.setBackgroundColor(lemonBg.getResources().getColor(R.color.white));
            searchBox.setBackgroundResource(R.drawable.home_search_box);
            newsHeaderPager.setBackgroundColor(newsHeaderPager.getResources().getColor(R.color.day_mode_bg));
            contentView.setBackgroundColor(contentView.getResources().getColor(R.color.white));
            container.findViewById(R.id.rl_container).setBackgroundColor(
                    container.getResources().getColor(R.color.white));
            newsTab.setBackgroundColor(newsTab.getResources().getColor(R.color.white));
        }

        if (newsFragments != null) {
            for (Fragment fragment : newsFragments) {
                if (fragment instanceof HomeFeedRecommendFragment) {
                    ((HomeFeedRecommendFragment) fragment).applyTheme(forceEnabled);
                }
            }
        }
    }

    /**
     * String and int settings have no effect on the home page.
     */
    @Override
    public void onStringSetting(String key, String value) {
    }

    @Override
    public void onIntSetting(String key, int value) {
    }
}

/*
 * Drives the browser's top address bar. It finds the bar's views in the activity, sends their
 * clicks back to itself, slides the bar in and out, and keeps the content container's top margin
 * in step with the bar. Tab and search-engine icons are cached per tab index, so selecting a tab
 * restores what that tab last showed. Show requests set the pendingShow flag and hideAnimated()
 * clears it; the hide animation's end callback reads it to decide whether the bar stays visible.
 * initViews() must run before any other method, since every view field is null until then; page
 * data comes from the TabViewManager singleton.
 */
package com.syderex.browser.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.syderex.browser.R;
import com.syderex.browser.activity.BrowserActivity;
import com.syderex.browser.bookmark.BookmarkManager;
import com.syderex.browser.bookmark.EditBookmarkActivity;
import com.syderex.browser.callback.OverlayController;
import com.syderex.browser.callback.PanelListener;
import com.syderex.browser.callback.ToggleListener;
import com.syderex.browser.common.ui.CommonProgressBar;
import com.syderex.browser.config.AppConfig;
import com.syderex.browser.cropedit.CropBitmapCache;
import com.syderex.browser.cropedit.CropEditActivity;
import com.syderex.browser.download.savedpage.SavedPageConstants;
import com.syderex.browser.history.HistoryManager;
import com.syderex.browser.impl.DelegatingStateListener;
import com.syderex.browser.impl.ProgressControllerImpl;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.network.ImageLoaderHolder;
import com.syderex.browser.search.SearchEngineManager;
import com.syderex.browser.searchengine.bean.SearchEngineVo;
import com.syderex.browser.setting.FeedBackActivity;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.utils.ConfigWrapper;
import com.syderex.browser.utils.DensityUtils;
import com.syderex.browser.utils.FileUtils;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.utils.NightModeManager;
import com.syderex.browser.utils.PermissionUtils;
import com.syderex.browser.utils.ShareUtils;
import com.syderex.business.qrcode.zxing.CaptureActivity;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as click listener for the bar's buttons and as the overlay controller that other code
 * calls to show, hide or query the bar.
 */
public class AddressBarController implements View.OnClickListener, OverlayController, SelectListener {

    private View addressBar;
    private View qrcodeButton;
    private View refreshButton;
    private View stopButton;
    private ImageView tabView;
    private View bottomArrow;

    private CommonProgressBar progressBar;
    private CommonProgressBar fullscreenProgressBar;

    public TextView urlText;

    private ToggleListener toolbarController;
    private PanelListener progressController;
    private ViewGroup toolbarContainer;
    private SearchFrame searchFrame;

    /**
     * True when the bar should stay or become visible; it starts true, so the first hideAnimated()
     * call really hides the bar.
     */
    private boolean pendingShow = true;
    /**
     * Set while a show or hide animation runs; needShowAddress() skips margin changes while it is
     * true.
     */
    private boolean animating = false;
    /**
     * Chooses the label and icon of the first overflow-menu item; only updateBookmarkState()
     * changes it.
     */
    private boolean bookmarked = false;
    private Activity activity;

    /**
     * Snapshot of the left icon area for one tab: the icon's visibility and bitmap, and the
     * dropdown arrow's visibility.
     */
    private class IconState {
        int visibility;
        boolean animated = true;
        Bitmap bitmap;
        int arrowVisibility;

        IconState(int visibility, Bitmap bitmap, int arrowVisibility, boolean animated) {
            this.visibility = visibility;
            this.bitmap = bitmap;
            this.arrowVisibility = arrowVisibility;
            this.animated = animated;
        }
    }

    /**
     * Keyed by tab index; entries are added or replaced by updateTabIcon() and read by
     * onIndexSelected().
     */
    private SparseArray<IconState> iconCache = new SparseArray<>();

    /**
     * Stores collaborators only; no views are looked up until initViews().
     */
    public AddressBarController(Activity activity, ViewGroup webTabContainer, SearchFrame searchFrame) {
        this.activity = activity;
        this.toolbarContainer = webTabContainer;
        this.searchFrame = searchFrame;
    }

    private void refreshPage() {

        // Three cases. With no current URL it loads the value from getCurrentUrl(), which may fall
        // back to the address text. On the bundled home page it loads whatever the address text
        // shows. Otherwise it reloads the tab. Both load paths pass the current page's source
        // along.
        String url = TabViewManager.getInstance().getCurrentUrl();
        if(TextUtils.isEmpty(url)){
            TabViewManager.getInstance().getCurrentTab().loadUrl(getCurrentUrl(),TabViewManager.getInstance().getCurrentTab().getPageInfo().getSource());
        }else {
            if(url.equals("file:///android_asset/html/home.html")){
                TabViewManager.getInstance().getCurrentTab().loadUrl(urlText.getText().toString(),TabViewManager.getInstance().getCurrentTab().getPageInfo().getSource());
            }else {
                TabViewManager.getInstance().getCurrentTab().reload();
            }
        }

    }

    /**
     * Records the icon views' current visibilities next to the given bitmap, so call it only after
     * the views have been updated for that tab.
     */
    private void cacheIcon(int tabIndex, Bitmap bitmap, boolean animated) {
        IconState iconState = new IconState(tabView.getVisibility(), bitmap,bottomArrow.getVisibility(), animated);
        iconCache.put(tabIndex, iconState);
    }

    /**
     * Sends the fixed statistics event, with the clicked item's label under the key click_key.
     */
    private void trackClick(String key){
        Map<String,String> params = new HashMap<>();
        params.put("click_key",key);
        StatisticsHelper.onEventWithParams("a54", params);
    }

    /**
     * Slides the bar in. When adjustMargin is set and skipContentMargin is off, the content's top
     * margin is set only when the animation ends, using the bar's height at that moment. Example:
     * a 168px bar at density 3 gives 168 - 12 - 1 = 155px, so the content overlaps the bar's lower
     * 13px.
     */
    private void showAddressBar(final boolean adjustMargin) {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.addressbar_in);
        addressBar.startAnimation(animation);
        addressBar.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (adjustMargin && !AppConfig.skipContentMargin) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbarContainer.getLayoutParams();
                    layoutParams.setMargins(0, addressBar.getHeight() - DensityUtils.dip2px(activity, 4) - 1, 0, 0);
                    toolbarContainer.setLayoutParams(layoutParams);
                }
                addressBar.setVisibility(View.VISIBLE);
                animating = false;
            }
        });

    }

    private void stopLoading() {
        TabViewManager.getInstance().getCurrentTab().stopLoading();
    }

    /**
     * Falls back to 0 when there is no current tab, so tab 0 counts as current in that case.
     */
    private int getCurrentTabIndex() {

        if(TabViewManager.getInstance().getCurrentTab() != null){
            return TabViewManager.getInstance().getCurrentTabIndex();
        }
        return 0;
    }

    /**
     * 切换收藏状态
     */
    private void toggleBookmark() {
        // An already bookmarked URL is deleted at once. Otherwise the editor opens, prefilled with
        // the page title and URL, and this method itself saves nothing.
        String currentUrl = TabViewManager.getInstance().getCurrentUrl();

        if(BookmarkManager.getInstance().isUrlExist(currentUrl)){
            BookmarkManager.getInstance().deleteBookmarkByUrl(currentUrl);
        }else {
            Intent intent = new Intent(activity,EditBookmarkActivity.class);
            intent.putExtra("name",TabViewManager.getInstance().getCurrentTitle());
            intent.putExtra("url",currentUrl);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
        }
    }

    /**
     * 隐藏工具栏
     */
    private void hideAddressBar() {
        // The content's top margin is cleared before the slide-out starts, not at its end, so the
        // content moves up while the bar animates away.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.addressbar_out);
        addressBar.startAnimation(animation);

        if (!AppConfig.skipContentMargin) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbarContainer.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            toolbarContainer.setLayoutParams(layoutParams);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // A show request that came while the bar slid out keeps it, with its margin.
                if (pendingShow) {
                    animating = false;
                    adjustAddressBarMargin();
                    return;
                }
                // GONE frees the bar's layout space; INVISIBLE keeps it.
                if (AppConfig.skipContentMargin) {
                    addressBar.setVisibility(View.GONE);
                } else {
                    addressBar.setVisibility(View.INVISIBLE);
                }
                animating = false;
            }
        });

    }

    private void hideFullscreenProgress() {
        fullscreenProgressBar.setVisibility(View.INVISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the search overlay prefilled with getCurrentUrl(). It attaches to the home frame on
     * the home page and to the content frame otherwise; nothing happens when no SearchFrame was
     * given.
     */
    private void showSearchFrame() {
        String url= getCurrentUrl();
        if (TabViewManager.getInstance().isHomePage()) {
            if (searchFrame != null) {
                searchFrame.showSearch(url, activity.findViewById(R.id.home_frame));
            }
        } else {
            if (searchFrame != null) {
                searchFrame.showSearch(url, activity.findViewById(R.id.content_frame));
            }
        }

    }

    /**
     * Does nothing under skipContentMargin. It sets the margin only when the current top margin is
     * zero or less, so repeated calls while the bar is shown leave an existing margin unchanged.
     */
    private void adjustAddressBarMargin() {
        if (AppConfig.skipContentMargin) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbarContainer.getLayoutParams();
        if (layoutParams.topMargin <= 0) {
            layoutParams.setMargins(0, addressBar.getHeight() - DensityUtils.dip2px(activity, 4) - 1, 0, 0);
            toolbarContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Marks the bar as wanted. If it is not shown (isShown() also checks ancestors) it animates
     * in, and the margin is applied only when forceShow is set. If it is already shown, forceShow
     * only restores the margin, and not while an animation runs.
     */
    public void needShowAddress(boolean forceShow) {
        pendingShow = true;
        if (!addressBar.isShown()) {
            LogUtils.d("AddressBarController","needshowAddress: !mAddressBar.isShown()");
            showAddressBar(forceShow);
        } else if (forceShow) {
            if(addressBar.isShown() && !animating){
                adjustAddressBarMargin();
            }
        }
    }

    /**
     * Shows the engine icon with its dropdown arrow and makes it clickable, then loads the
     * engine's picture asynchronously through the shared Volley ImageLoader. searchEngine is an
     * index into the engine list. An out-of-range index throws IndexOutOfBoundsException; the
     * general catch logs it and the previous image stays.
     */
    public void refreshSearchEngineIcon(int searchEngine) {
        LogUtils.log("SearchEnginMansger","AddressBarController-refreshSearchEngineUI()-searchEngine="+searchEngine);
        tabView.setVisibility(View.VISIBLE);
        tabView.setClickable(true);
        bottomArrow.setVisibility(View.VISIBLE);
        try{
            List<SearchEngineVo> engines = SearchEngineManager.getInstance().getEngineList();
            ImageLoaderHolder.getInstance().getImageLoader().get(engines.get(searchEngine).getEnginePic(), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.log("SearchEnginMansger","AddressBarController-refreshSearchEngineUI()-onErrorResponse="+error.getMessage());
                    if (tabView != null){
                        // A failed load shows the default engine picture.
                        tabView.setImageResource(R.drawable.engin_default_bg);
                    }
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    LogUtils.log("SearchEnginMansger","AddressBarController-refreshSearchEngineUI()-onResponse");
                    // Volley's ImageLoader can call onResponse immediately with a null bitmap
                    // while the request is still pending, so a null bitmap is ignored.
                    if (response.getBitmap() != null && tabView != null) {
                        tabView.setImageBitmap(response.getBitmap());
                    }
                }
            });
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e){
            LogUtils.log("SearchEnginMansger","AddressBarController-refreshSearchEngineUI()-catch异常");
            e.printStackTrace();
        }
    }

    /**
     * Sets the flag without touching any view, so a hide animation already running ends with the
     * bar kept visible.
     */
    public void markPendingShow() {
        pendingShow = true;
    }

    /**
     * Stores a tab's favicon. For the current tab it also switches the icon area into tab-icon
     * mode: the arrow is hidden, the icon is not clickable, and it shows the favicon or the
     * default icon. Example: with tab 2 current, a call for tab 2 updates the views and caches
     * their visibilities, while a call for tab 5 only caches an entry for later.
     */
    public synchronized void updateTabIcon(Bitmap bitmap, int tabIndex) {
        boolean current = tabIndex == getCurrentTabIndex();
        if (current) {
            bottomArrow.setVisibility(View.GONE);
            tabView.setClickable(false);
            if (bitmap != null) {
                tabView.setVisibility(View.VISIBLE);
                tabView.setImageBitmap(bitmap);
            } else {
                // With a null bitmap the icon's visibility is left as it was.
                tabView.setImageResource(R.drawable.icon_default);
            }
        }

        // A missing favicon is cached as the default bitmap, so onIndexSelected() never shows a
        // null bitmap.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_default);
        }

        if (current) {
            cacheIcon(tabIndex, bitmap, false);
        } else {
            // A background tab's entry is tab-icon mode; the views still show the current tab.
            iconCache.put(tabIndex, new IconState(View.VISIBLE, bitmap, View.GONE, false));
        }
    }

    public void showAddressBarView() {
        addressBar.setVisibility(View.VISIBLE);
    }

    /**
     * After either of these two methods exactly one of the refresh and stop buttons is visible.
     */
    public void showRefreshButton() {
        refreshButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
    }

    public void showStopButton() {
        refreshButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
    }

    /**
     * Night mode darkens four backgrounds and dims the engine icon and the page progress bar with
     * NightModeManager's alpha. Day mode restores the default backgrounds and full alpha.
     * fullscreenProgressBar is not changed in either case.
     */
    public void applyNightMode(boolean isNight) {
        if (isNight) {
            activity.findViewById(R.id.left_layout).setBackgroundResource(R.color.night_black_26);
            activity.findViewById(R.id.toolbar_top_rl).setBackgroundResource(R.color.night_black_26);
            activity.findViewById(R.id.toolbar_top_ll).setBackgroundResource(R.color.night_black_26);
            activity.findViewById(R.id.tool_bar_more).setBackgroundResource(R.color.night_black_26);
            tabView.setAlpha(NightModeManager.dimAlpha);
            progressBar.setAlpha(NightModeManager.dimAlpha);
        } else {
            activity.findViewById(R.id.left_layout).setBackgroundResource(R.color.rl_search_bg_color);
            activity.findViewById(R.id.toolbar_top_ll).setBackgroundResource(R.drawable.navigation_top_bg);
            activity.findViewById(R.id.toolbar_top_rl).setBackgroundResource(R.drawable.navigation_top_bg);
            activity.findViewById(R.id.tool_bar_more).setBackgroundResource(R.color.white);
            tabView.setAlpha(NightModeManager.fullAlpha);
            progressBar.setAlpha(NightModeManager.fullAlpha);
        }
    }

    /**
     * The overflow menu reads bookmarked instead of querying BookmarkManager, so its first item is
     * only as current as the last call here.
     */
    public void updateBookmarkState(String url) {
        if(BookmarkManager.getInstance().isUrlExist(url)){
            bookmarked = true;
        }else {
            bookmarked = false;
        }
    }

    /**
     * Ignores null, and leaves the address text alone on the home page, where refreshUrlText()
     * shows the hint.
     */
    public void setUrlText(String url){

        if(url != null && !TabViewManager.getInstance().isHomePage()) {
            urlText.setText(url);
        }
    }

    @Override
    public void showInstantly() {
        addressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAnimated() {
        // Animates the bar out only if it was wanted, then clears the flag; a second call before
        // any show request does nothing.
        boolean needHide = pendingShow;
        pendingShow = false;
        if (needHide) {
            hideAddressBar();
        }
    }

    @Override
    public boolean isBarShown() {
        return addressBar.isShown();
    }

    @Override
    public void onIndexSelected(int index) {
        // Restores the icon area saved for the selected tab; an index with no entry leaves the
        // views unchanged. The icon is clickable only when the arrow is visible. Tab-icon entries
        // store the arrow as GONE, so only the search-engine state keeps the icon tappable.
        IconState states = iconCache.get(index);
        if (states != null){
            tabView.setImageBitmap(states.bitmap);
            tabView.setVisibility(states.visibility);
            bottomArrow.setVisibility(states.arrowVisibility);
            tabView.setClickable(states.arrowVisibility == View.VISIBLE);
        }
    }

    @Override
    public void hideInstantly() {
        addressBar.setVisibility(View.GONE);
    }

    /**
     * Marks the bar as wanted and takes one of three paths. Not shown: animate in with the margin.
     * Shown but previously unwanted, for example while a hide animation still runs: set VISIBLE
     * directly. Otherwise: only restore the margin.
     */
    public void resumeToolbar() {

        boolean wasPendingShow = pendingShow;
        pendingShow = true;

        if(!addressBar.isShown()){
            showAddressBar(true);
        }else if (wasPendingShow != pendingShow){
            showAddressBarView();
        }else {
            adjustAddressBarMargin();
        }
    }

    /**
     * Null until initViews() creates it.
     */
    public PanelListener getProgressController() {
        return progressController;
    }

    public ToggleListener getToolbarController() {
        return toolbarController;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_refresh:
                trackClick("刷新");
                refreshPage();
                break;
            case R.id.btn_stop:
                stopLoading();
                break;
            case R.id.btn_qrcode:
                activity.startActivity(new Intent(activity, CaptureActivity.class));
                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            case R.id.tool_bar_more:

                // Storage permission is requested on API 23 through 29, and the menu is built and
                // shown right after, whatever that call does.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    PermissionUtils.requestStoragePermission(activity);
                }

                // Labels and icons are parallel arrays, and onSelect's position indexes them: 0
                // bookmark, 1 share, 2 save page, 3 in-page search, 4 edit, 5 feedback. The first
                // entry's label and icon follow bookmarked.
                new XPopup.Builder(activity).P(false).V(true).atView(activity.findViewById(R.id.tool_bar_more)).asAttachList(new String[]{
                                        bookmarked ? activity.getResources().getString(R.string.menu_item_cancel_bookmark): activity.getResources().getString(R.string.menu_item_add_bookmark),
                                        activity.getResources().getString(R.string.menu_item_share),
                                        activity.getResources().getString(R.string.menu_item_savepage),
                                        activity.getResources().getString(R.string.menu_item_search),
                                        activity.getResources().getString(R.string.menu_item_edit),
                                        activity.getResources().getString(R.string.menu_item_feedback_ad)},
                                        new int[]{bookmarked ? R.drawable.address_menu_bookmark_added : R.drawable.menu_toolbar_top_add_mark,R.drawable.menu_toolbar_top_share,R.drawable.menu_toolbar_top_save,R.drawable.page_search_icon,R.drawable.menu_toolbar_top_edit, R.drawable.menu_toolbar_feedback_ad},
                                        new OnSelectListener() {
                                            @Override
                                            public void onSelect(int position, String text) {

                                                switch (position) {
                                                    case 0://添加书签
                                                        // Each menu branch asks for storage permission again
                                                        // on API 23 and above, with no upper limit, unlike
                                                        // the check before the menu.
                                                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                            PermissionUtils.requestStoragePermission(activity);
                                                        }

                                                        // The test uses the label that was tapped, so 1 is
                                                        // stored when adding and 0 when removing, and it is
                                                        // applied before toggleBookmark() runs.
                                                        if(text.equals(activity.getResources().getString(R.string.menu_item_add_bookmark))){
                                                            ConfigWrapper.putInt("DEFAULT_BOOKMARK_HISTORY",1);
                                                        }else {
                                                            ConfigWrapper.putInt("DEFAULT_BOOKMARK_HISTORY",0);
                                                        }

                                                        ConfigWrapper.apply();
                                                        toggleBookmark();
                                                        break;
                                                    case 1://分享
                                                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                            PermissionUtils.requestStoragePermission(activity);
                                                        }
                                                        ShareUtils.share(activity,TabViewManager.getInstance().getCurrentTitle(),TabViewManager.getInstance().getCurrentUrl());
                                                        break;
                                                    case 2://保存页面
                                                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                            PermissionUtils.requestStoragePermission(activity);
                                                        }
                                                        // Title and URL are read from the tab itself here,
                                                        // not from the TabViewManager getters that the share
                                                        // branch uses.
                                                        String title = TabViewManager.getInstance().getCurrentTab().getTitle();
                                                        String url = TabViewManager.getInstance().getCurrentTab().getUrl();
                                                        SavedPageConstants.savePage(activity, title, url);
                                                        CropBitmapCache.clearCachedBitmap();
                                                        break;
                                                    case 3://页内搜索
                                                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                            PermissionUtils.requestStoragePermission(activity);
                                                        }
                                                        // The address bar is removed without animation
                                                        // before the page-search UI appears.
                                                        hideInstantly();
                                                        ((BrowserActivity) activity).showPageSearch();
                                                        break;
                                                    case 4://编辑模式
                                                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                            PermissionUtils.requestStoragePermission(activity);
                                                        }
                                                        // Any earlier capture is cleared first, then a fresh
                                                        // screen capture is cached before the edit screen
                                                        // starts.
                                                        CropBitmapCache.clearCachedBitmap();
                                                        CropBitmapCache.setCachedBitmap(FileUtils.captureScreen(activity,true,true));
                                                        Intent cropEditIntent =new Intent(activity, CropEditActivity.class);
                                                        activity.startActivity(cropEditIntent);
                                                        break;
                                                    case 5://问题反馈
                                                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                            PermissionUtils.requestStoragePermission(activity);
                                                        }
                                                        Intent mIntent = new Intent(activity, FeedBackActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        // Feedback receives getCurrentUrl(), which may be
                                                        // the address text when the tab has no URL.
                                                        bundle.putString("url",getCurrentUrl());
                                                        mIntent.putExtras(bundle);
                                                        activity.startActivity(mIntent);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }, 0, 0).show();
                        // Sets the bar to VISIBLE again right after the menu is shown.
                        showAddressBarView();
                        break;
                    case R.id.search_icon:
                        // Opens the engine picker; while the icon is in tab-icon mode it is not
                        // clickable, so this branch does not run.
                        searchFrame.showEnginePicker(true);
                        break;
                    case R.id.text_url:
                        showSearchFrame();
                        break;
                    default:
                        break;
                }

            }

    /**
     * Uses the tab manager's URL when there is one. If that is null or empty it takes the address
     * text, unless the text is the search hint, in which case the null or empty value is returned
     * as it is.
     */
    public String getCurrentUrl() {
        String url = TabViewManager.getInstance().getCurrentUrl();
        if (TextUtils.isEmpty(url)) {
            String text = urlText.getText().toString();
            if (!text.equals(activity.getResources().getString(R.string.search_input_hint))) {
                url = text;
            }
        }
        return url;
    }

    public void hideAddressBarInstant() {
        addressBar.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        resumeToolbar();
    }

    public void hideQrcodeButton() {
        qrcodeButton.setVisibility(View.GONE);
    }

    /**
     * Looks up every view and loads the configured engine's icon. It builds the progress
     * controller over the bar, both progress bars and the refresh and stop buttons, wraps that
     * controller for toolbarController, and registers this object as click listener on six views.
     */
    public void initViews() {

        addressBar = activity.findViewById(R.id.toolbar_top);

        qrcodeButton = activity.findViewById(R.id.btn_qrcode);
        refreshButton = activity.findViewById(R.id.btn_refresh);
        stopButton = activity.findViewById(R.id.btn_stop);
        tabView = activity.findViewById(R.id.search_icon);
        bottomArrow = activity.findViewById(R.id.bottom_arrow_iv);

        // Runs before urlText is looked up; it uses only the icon views found above.
        refreshSearchEngineIcon(ConfigManager.getInstance().getSearchEngine());

        urlText = activity.findViewById(R.id.text_url);
        ImageView menuButton = activity.findViewById(R.id.tool_bar_more);

        progressBar = activity.findViewById(R.id.progress);
        fullscreenProgressBar = activity.findViewById(R.id.fullscreen_progress);
        progressController = new ProgressControllerImpl(addressBar, progressBar, fullscreenProgressBar,
                refreshButton, stopButton,this);
        // The cast holds because progressController was just created as a ProgressControllerImpl.
        toolbarController = new DelegatingStateListener((ProgressControllerImpl) progressController);
        qrcodeButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        urlText.setOnClickListener(this);
        tabView.setOnClickListener(this);

        if (ConfigManager.getInstance().isNightMode()) {
            applyNightMode(true);
        }
    }

    public void refreshUrlText(String url){

        // On the home page the bar shows the hint, both progress bars are hidden, and the bar
        // itself is removed instantly.
        if (TabViewManager.getInstance().isHomePage()) {
            tabView.setVisibility(View.VISIBLE);
            urlText.setText(activity.getString(R.string.search_input_hint));
            hideProgress();
            hideFullscreenProgress();
            hideAddressBarInstant();
        } else {
            if (url != null) {
                try {
                    // Any other non-null URL except about:blank sets the text to the history title
                    // stored for that URL, not to the URL itself. Any Throwable from the lookup is
                    // swallowed and the old text stays.
                    if (!url.equals("about:blank")) {
                        String title = HistoryManager.getInstance().getTitleByUrl(url);

                        urlText.setText(title);
                    }
                } catch (Throwable throwable) {
                }
            }else {
                // A null URL fills in the hint only when the text is empty.
                if(urlText.getText() == null || urlText.getText().length() == 0){
                    urlText.setText(activity.getString(R.string.search_input_hint));
                }
            }
        }
    }
}

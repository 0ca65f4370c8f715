/*
 * Drives the browser's bottom toolbar: it looks up the navigation buttons, tab bar items and
 * overlay areas in the activity layout, turns taps and long presses on the bar into browser
 * actions, and shows or hides the bar. Touches on the bar buttons are moved into window
 * coordinates and go through onTouchDown, onTouchMove and onTouchUp. These map the finger's x
 * position to a button and call onClick, or open search after a long press on the menu button. The
 * shared fields pressedView, tapPending and searchShownByLongPress carry the state of one gesture
 * from touch-down to touch-up. ConfigManager settings decide the privacy logo, the home tab label
 * and the toolbar layout.
 */
package com.syderex.browser.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.activity.BrowserActivity;
import com.syderex.browser.callback.BrowserTabState;
import com.syderex.browser.callback.MenuController;
import com.syderex.browser.callback.OverlayController;
import com.syderex.browser.callback.SettingsListener;
import com.syderex.browser.callback.ShowHideListener;
import com.syderex.browser.callback.ToolbarActions;
import com.syderex.browser.constants.BrowserSearchBox;
import com.syderex.browser.impl.BigScreenPanelController;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.setting.SettingActivity;
import com.syderex.browser.utils.DensityUtils;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.utils.NightModeManager;
import com.syderex.browser.utils.PermissionUtils;
import com.syderex.browser.view.bottomnav.BottomBarItem;
import com.syderex.browser.view.bottomnav.BottomBarLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Besides handling clicks, it acts as the OverlayController for the bottom bar and, once
 * registered with ConfigManager, as a SettingsListener.
 */
public class ToolbarBottomController
        implements View.OnClickListener,
        OverlayController,
        SettingsListener {
    /**
     * Package-private and never assigned in this class, so it stays null unless code in the same
     * package sets it.
     */
    RelativeLayout mainContainer;
    private static final String TAG = "ToolbarBottomController";
    private View backwardView;
    private View backwardArea;
    private View forwardView;
    private View forwardArea;
    private View homeArea;
    private View menuArea;
    private View menuDoneArea;
    private View menuDoneView;
    private View menuShownView;
    private View multiWindowArea;
    private ImageView multiWindowIcon;
    private View blankAreaLeft;
    private View blankAreaRight;
    private View middleArea;
    private View privacyLogo;
    /**
     * Container for the bottom tip, which the two tip buttons in onClick hide by removing tipView
     * and setting it GONE.
     */
    private RelativeLayout tipLayout;
    private Activity activity;
    private ToolbarActions actions;
    private View toolbarView;
    private float downX;
    private float downY;
    private float lastX;
    private boolean touchStarted;
    /**
     * True from the moment showSearch runs until the next touch-down on an enabled button; while
     * true, a click on the menu button is ignored.
     */
    private boolean searchShownByLongPress = false;
    /**
     * Set on touch-down and kept only while the finger stays within TOUCH_SLOP_DP of where it went
     * down; onTouchUp only fires a click when it is still true.
     */
    private boolean tapPending = false;
    /**
     * Visibility flag behind isBarShown; showInstantly, show, hideInstantly and the end of the
     * hide animation keep it in step with toolbarView.
     */
    private boolean toolbarShown = true;
    private BrowserTabState tabState;
    private SearchFrame searchFrame;
    private ToolbarMenuView toolbarMenuView;
    private BrowserSearchBox searchBox;
    private View unusedArea;
    private View unusedView;
    private TextView unusedLabel;
    private TextView titleText;
    private BottomBarItem tabSelf, tabHome, tabMenuButton, tabGame, tabShortVideo;
    private BottomBarLayout bottomBar;
    private View pressedView;//手指当前按下的view
    private int tapTimeout;//超时间 单击
    private int longPressTimeout;//超时间 长按
    private DelayedSearchTask longPressTask;
    private View tipView;
    private static final int MODE_NONE = 0;
    private static final int MODE_ONE = 1;
    private static final int MODE_TWO = 2;
    private static final int MODE_THREE = 3;
    private static final int MODE_FOUR = 4;

    private static final int MENU_HEIGHT_DP = 40;

    /**
     * Lays out the left blank area, middle area and right blank area for the toolbar position read
     * from ConfigManager.
     */
    private MenuController presenter = new BigScreenPanelController();
    /**
     * Distance in dp that a finger may move in each axis before a press stops counting as a tap.
     */
    private static final int TOUCH_SLOP_DP = 20;
    private static final int ANIM_DELAY_MS = 100;

    /**
     * Every view lookup and listener registration happens in the constructor, so the activity's
     * content view must already hold the toolbar layout when this object is built.
     */
    public ToolbarBottomController(Activity activity,
                                   ToolbarActions actions,
                                   SearchFrame frame,
                                   ToolbarMenuView menu) {
        this.activity = activity;
        this.actions = actions;
        this.searchFrame = frame;
        this.toolbarMenuView = menu;
        initViews();
    }

    /**
     * Sends statistics event "a54" with a single click_key parameter that names the button
     * pressed.
     */
    private void trackClick(String key) {
        Map<String, String> params = new HashMap<>();
        params.put("click_key", key);
        StatisticsHelper.onEventWithParams("a54", params);
    }

    /**
     * Maps a window x coordinate to the bar button under it; y is not checked. The buttons are
     * taken as equal slots starting at the left edge of backwardArea, with the left edge of
     * multiWindowArea as the start of the fifth slot.
     */
    private View findTouchedView(float x) {
        // While the menu-done view is shown, every touch counts as a press on menuDoneArea,
        // whatever its x.
        boolean menuShown = menuDoneView.isShown();
        if (menuShown) {
            return menuDoneArea;
        }
        int[] loc = new int[2];
        int count = 5; // 默认5个按钮
        if (!menuShown) {
            backwardArea.getLocationInWindow(loc);
            count = 5;
        } else {
            count = 0;
        }
        float startX = loc[0];
        // A touch left of the back button hits nothing.
        if (x < startX) return null;

        if (!menuShown) {
            multiWindowArea.getLocationInWindow(loc);
        }
        // Five slots leave four gaps between the first and last left edges. For example, with
        // backwardArea at x=0 and multiWindowArea at x=400, each slot is 100 px wide.
        float width = (loc[0] - startX) / (count - 1);
        // Continuing the example, x=250 gives index 2 (menuArea) and x=450 gives index 4
        // (multiWindowArea). x=520 gives index 5, which matches no case and returns null.
        int index = (int) ((x - startX) / width);

        if (menuShown) {
            return menuDoneArea;
        }

        switch (index) {
            case 0:
                return backwardArea;
            case 1:
                return forwardArea;
            case 2:
                return menuArea;
            case 3:
                return homeArea;
            case 4:
                return multiWindowArea;
        }
        return null;
    }

    /**
     * Looks up every view, wires the click and touch listeners, registers with ConfigManager,
     * applies the stored toolbar position and privacy logo, and hooks the menu panel's show and
     * hide events. bindState runs it again.
     */
    private void initViews() {
        tabSelf = activity.findViewById(R.id.tab_self);
        // The label of tabSelf is set directly in code, not from a string resource.
        tabSelf.getTextView().setText("短剧");
        tabGame = activity.findViewById(R.id.tab_game);
        tabMenuButton = activity.findViewById(R.id.tab_menu_button);
        tabShortVideo = activity.findViewById(R.id.tab_short_video);
        bottomBar = activity.findViewById(R.id.main_bottombar);
        tipLayout = activity.findViewById(R.id.rl_bottom_tip);

        // 初始化首页 Tab 的显示状态
        tabHome = activity.findViewById(R.id.tab_home);
        // 根据 CardNews 开关设置 Tab 状态
        if (!ConfigManager.getInstance().isCardNewsEnabled()) {
            // 关闭时，Tab 显示为"首页"
            tabHome.getTextView().setText(R.string.tool_bar_home);
            // When CardNews is on, the home tab keeps whatever label and icon the layout gives it
            // until updateHomeTab or updateHomeTabState change them.
            tabHome.getImageView().setImageDrawable(activity.getResources().getDrawable(R.drawable.tab_home));
        }
        tabHome.setOnClickListener(this);
        tabGame.setOnClickListener(this);
        tabShortVideo.setOnClickListener(this);
        tabMenuButton.setOnClickListener(this);
        tabSelf.setOnClickListener(this);
        toolbarView = activity.findViewById(R.id.toolbar_bottom);

        backwardView = activity.findViewById(R.id.backward);
        backwardArea = activity.findViewById(R.id.rl_backward);
        backwardArea.setOnClickListener(this);
        forwardView = activity.findViewById(R.id.forward);
        forwardArea = activity.findViewById(R.id.rl_forward);
        forwardArea.setOnClickListener(this);
        homeArea = activity.findViewById(R.id.rl_home);
        homeArea.setOnClickListener(this);
        menuArea = activity.findViewById(R.id.rl_menu);
        menuArea.setOnClickListener(this);
        multiWindowArea = activity.findViewById(R.id.rl_multiwindow);
        multiWindowArea.setOnClickListener(this);
        multiWindowIcon = multiWindowArea.findViewById(R.id.iv_multi);
        blankAreaLeft = activity.findViewById(R.id.blank_area_left);
        blankAreaRight = activity.findViewById(R.id.blank_area_right);
        middleArea = activity.findViewById(R.id.area_middle);
        middleArea.setOnClickListener(this);
        privacyLogo = activity.findViewById(R.id.iv_privacy_logo);
        menuDoneView = activity.findViewById(R.id.menu_done_view);
        menuShownView = activity.findViewById(R.id.menu_shown);
        menuShownView.setOnClickListener(this);
        menuDoneArea = activity.findViewById(R.id.rl_menu_done);
        menuDoneArea.setOnClickListener(this);

        // The five buttons hand their touches, in window coordinates, to the bar's tap and
        // long-press handling below.
        View.OnTouchListener barTouch = (v, event) -> {
            // Converting to window coordinates lets findTouchedView compare the touch with
            // getLocationInWindow positions, whichever button took the event.
            int[] loc = new int[2];
            v.getLocationInWindow(loc);
            // The copy is shifted and recycled at the end, so the original event passed to the
            // button is never changed.
            MotionEvent e = MotionEvent.obtain(event);
            e.offsetLocation(loc[0], loc[1]);
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(e);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(e);
                    break;
                case MotionEvent.ACTION_UP:
                    onTouchUp(e);
                    break;
                default:
                    // Any other action, such as a cancel, only drops the pending long-press
                    // search. The press state and tapPending stay as they were.
                    menuArea.removeCallbacks(longPressTask);
                    break;
            }
            e.recycle();
            // Returning true consumes the whole gesture, so these buttons do not click through the
            // framework. Their clicks come from onTouchUp calling onClick.
            return true;
        };
        for (View area : new View[]{backwardArea, forwardArea, menuArea, menuShownView, homeArea, multiWindowArea}) {
            area.setOnTouchListener(barTouch);
        }

        // Back and forward start disabled until updateNavButtons reports the tab's history.
        backwardView.setEnabled(false);
        backwardArea.setEnabled(false);
        forwardView.setEnabled(false);
        forwardArea.setEnabled(false);

        // Listening for setting changes lets onIntSetting move the toolbar layout when the
        // position setting changes.
        ConfigManager.getInstance().addListener(this);
        initToolbarState();
        setPrivacyLogoVisible(ConfigManager.getInstance().isPrivacyMode());

        toolbarMenuView.setShownListener(new ShowHideListener() {
            @Override
            public void onShow() {
                // While the menu panel is up, the menu-done view is hidden. The bottom tab bar or
                // the menu button then shows according to updateViewVisibility.
                menuDoneView.setVisibility(View.GONE);
                updateViewVisibility();
                if (ConfigManager.getInstance().isPrivacyMode()) {
                    privacyLogo.setVisibility(View.VISIBLE);
                    if (ConfigManager.getInstance().isNightMode()) {
                        privacyLogo.setAlpha(NightModeManager.dimAlpha);
                    } else {
                        privacyLogo.setAlpha(NightModeManager.fullAlpha);
                    }
                }
            }

            @Override
            public void onHide() {
                // Hiding the panel brings back the menu-done view, so findTouchedView sends every
                // bar touch to menuDoneArea until the panel is shown again.
                menuDoneView.setVisibility(View.VISIBLE);
                menuShownView.setVisibility(View.GONE);
                privacyLogo.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Applies the stored toolbar position to the three layout areas straight away, passing false
     * to animateTo.
     */
    private void initToolbarState() {

        int currentMode = ConfigManager.getInstance().getToolbarPosition();

        presenter.attachViews(activity, blankAreaLeft, middleArea, blankAreaRight);
        presenter.animateTo(currentMode, false);
    }

    /**
     * In night mode the logo uses the dimmed alpha from NightModeManager, otherwise full alpha.
     * The menu panel's onShow repeats this rule.
     */
    public void setPrivacyLogoVisible(boolean visible) {
        if (visible) {
            privacyLogo.setVisibility(View.VISIBLE);
            if (ConfigManager.getInstance().isNightMode()) {
                privacyLogo.setAlpha(NightModeManager.dimAlpha);
            } else {
                privacyLogo.setAlpha(NightModeManager.fullAlpha);
            }
        } else {
            privacyLogo.setVisibility(View.GONE);
        }
    }

    /**
     * Enables or disables the back and forward buttons, changing the icon and its touch area
     * together so findTouchedView and onClick agree.
     */
    public void updateNavButtons(boolean isSubwindowActive, String currentUrl,
                               boolean canGoForwardEnabled, boolean canGoBackEnabled) {
        if (isSubwindowActive) {
            if (canGoBackEnabled) {
                backwardView.setEnabled(true);
                backwardArea.setEnabled(true);
            } else {
                backwardView.setEnabled(false);
                backwardArea.setEnabled(false);
            }

            if (canGoForwardEnabled) {
                forwardView.setEnabled(true);
                forwardArea.setEnabled(true);
            } else {
                forwardView.setEnabled(false);
                forwardArea.setEnabled(false);
            }
        } else {
            // With no sub-window active, back is enabled whatever canGoBackEnabled says. Forward
            // still follows canGoForwardEnabled.
            backwardView.setEnabled(true);
            backwardArea.setEnabled(true);

            if (canGoForwardEnabled) {
                forwardView.setEnabled(true);
                forwardArea.setEnabled(true);
            } else {
                forwardView.setEnabled(false);
                forwardArea.setEnabled(false);
            }
        }

        // Passes the current night-mode flag on. onSearchModeChanged has an empty body in this
        // class.
        onSearchModeChanged(ConfigManager.getInstance().isNightMode());
    }

    //首页tab
    public void updateHomeTab(boolean enable) {
        // With CardNews off, the home tab always shows the home label and icon, whatever enable
        // is.
        if (ConfigManager.getInstance().isCardNewsEnabled()) {
            if (enable) {
                // 切换到"资讯"Tab
                tabHome.getTextView().setText(R.string.tool_bar_news);
                tabHome.getImageView().setImageDrawable(activity.getResources().getDrawable(R.drawable.tab_newslist));
            } else {
                // 切换回"首页" Tab
                tabHome.getTextView().setText(R.string.tool_bar_home);
                tabHome.getImageView().setImageDrawable(activity.getResources().getDrawable(R.drawable.tab_home));
            }
        } else {
            tabHome.getTextView().setText(R.string.tool_bar_home);
            tabHome.getImageView().setImageDrawable(activity.getResources().getDrawable(R.drawable.tab_home));
        }
    }


    @Override
    public void showInstantly() {
        toolbarView.setVisibility(View.VISIBLE);
        toolbarShown = true;
    }

    /**
     * Plays the toolbar_bottom_in animation on the toolbar and marks it hidden only in
     * onAnimationEnd.
     */
    @Override
    public void hideAnimated() {
        // The toolbar stays visible while the animation runs and is set GONE only when it ends.
        // Until then isBarShown still returns true.
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.toolbar_bottom_in);
        toolbarView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toolbarView.setVisibility(View.GONE);
                toolbarShown = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    @Override
    public boolean isBarShown() {
        return toolbarShown;
    }

    /**
     * Only the "TOOLBAR_POS" key is handled; its new value goes to the presenter's setState. Other
     * integer settings are ignored.
     */
    @Override
    public void onIntSetting(String key, int value) {
        if (key.equals("TOOLBAR_POS")) {
            presenter.setState(value);
        }
    }

    @Override
    public void hideInstantly() {
        toolbarView.setVisibility(View.GONE);
        toolbarShown = false;
    }

    /**
     * Posted on menuArea at touch-down and cancelled by a move past the slop, a touch-up or a
     * cancel. It runs only when the finger stays down long enough.
     */
    private class DelayedSearchTask implements Runnable {
        @Override
        public void run() {
            showSearch();
        }
    }

    //更新首页、资讯tab
    public void updateHomeTabState(Boolean selected) {
        // When the tab is selected, the label follows whether the activity's news list is shown.
        // When it is not selected, the home label is forced. The activity must be a
        // BrowserActivity, or the cast fails.
        if (selected) {
            if (((BrowserActivity) activity).isNewsListShown()) {
                tabHome.getTextView().setText(R.string.tool_bar_news);
                tabHome.getImageView().setImageDrawable(activity.getResources().getDrawable(R.drawable.tab_newslist));
            } else {
                tabHome.getTextView().setText(R.string.tool_bar_home);
                tabHome.getImageView().setImageDrawable(activity.getResources().getDrawable(R.drawable.tab_home));
            }
        } else {
            tabHome.getTextView().setText(R.string.tool_bar_home);
            tabHome.getImageView().setImageDrawable(activity.getResources().getDrawable(R.drawable.tab_home));
        }
    }

    //注册监听
    public void registerConfigListener() {
        // Adds this object to ConfigManager again; initViews already does so once.
        ConfigManager.getInstance().addListener(this);
    }

    /**
     * Keeps the bottom tab bar and the menu button mutually exclusive: the tab bar shows only when
     * the bottom tab setting is on and the current page is the home page.
     */
    public void updateViewVisibility() {
        if (!ConfigManager.getInstance().isTabBottomEnabled()) {
            bottomBar.setVisibility(View.GONE);
            menuShownView.setVisibility(View.VISIBLE);
            return;
        }

        if (TabViewManager.getInstance().isHomePage()) {
            bottomBar.setVisibility(View.VISIBLE);
            menuShownView.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.GONE);
            menuShownView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles clicks from the framework and from onTouchUp. Most toolbar buttons also record a
     * statistics event after the action runs.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_backward:
                actions.goBack();
                trackClick("后退");
                break;
            case R.id.rl_forward:
                actions.goForward();
                trackClick("前进");
                break;
            case R.id.rl_home:
                actions.goHome();
                trackClick("主页");
                break;
            case R.id.rl_menu:
            case R.id.tab_menu_button:
                // searchShownByLongPress is set by showSearch after a long press on the menu. This
                // swallows the click that ends that press, and the next enabled touch-down clears it.
                if (searchShownByLongPress) break;
                // The storage permission request is made only on API levels 23 to 29, before the
                // menu opens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    PermissionUtils.requestStoragePermission(activity);
                }
                actions.openMenu();
                break;
            // The menu-done area opens the menu without the long-press check or the permission
            // request.
            case R.id.rl_menu_done:
                actions.openMenu();
                break;
            case R.id.rl_multiwindow:
                actions.openMultiWindow();
                trackClick("多标签");
                break;
            case R.id.tab_home:
                // With CardNews off, a home tab click only resets the label and icon, and no news
                // list is shown.
                if (!ConfigManager.getInstance().isCardNewsEnabled()) {
                    // CardNews 功能关闭时，Tab 显示"首页"
                    tabHome.getTextView().setText(R.string.tool_bar_home);
                    tabHome.getImageView().setImageDrawable(activity.getResources().getDrawable(R.drawable.tab_home));
                    break;
                }
                // With CardNews on, each click toggles the activity's news list, and the label
                // switches between news and home to match.
                if (((BrowserActivity) activity).isNewsListShown()) {
                    ((BrowserActivity) activity).hideNewsList();
                    tabHome.getTextView().setText(R.string.tool_bar_home);
                    tabHome.getImageView().setImageDrawable(activity.getResources().getDrawable(R.drawable.tab_home));
                } else {
                    ((BrowserActivity) activity).showNewsList();
                    tabHome.getTextView().setText(R.string.tool_bar_news);
                    tabHome.getImageView().setImageDrawable(activity.getResources().getDrawable(R.drawable.tab_newslist));
                }
                break;
            case R.id.tv_bottom_tip_close:
                tipLayout.removeView(tipView);
                tipLayout.setVisibility(View.GONE);
                break;
            // Closes the tip and opens the settings screen with a custom action and a
            // slide-from-right transition.
            case R.id.tv_bottom_tip_setting:
                tipLayout.removeView(tipView);
                tipLayout.setVisibility(View.GONE);

                Intent intent = new Intent(activity, SettingActivity.class);
                intent.setAction("com.syderex.browser.ACTION_EMPHASIZE_SLIDING");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            default:
                break;
        }
    }

    /**
     * Toolbar height in pixels, converted from MENU_HEIGHT_DP by DensityUtils.
     */
    public int getBarHeightPx() {
        return DensityUtils.dp2px(activity, MENU_HEIGHT_DP);
    }


    /**
     * Starts a gesture: it records the down point, marks a tap as pending, presses the button
     * under the finger, and schedules the long-press search when that button is the menu.
     */
    public void onTouchDown(MotionEvent event) {
        //单击处理
        downX = event.getX();
        downY = event.getY();
        touchStarted = true;
        lastX = downX;

        tapPending = true;

        // Both timeouts are read again at each touch-down from the system ViewConfiguration.
        tapTimeout = ViewConfiguration.getTapTimeout();//超时间 单击
        // The long-press delay runs from touch-down and includes the tap timeout. If the tap
        // timeout were 100 ms and the long-press timeout 400 ms, search would open 500 ms after
        // touch-down.
        longPressTimeout = tapTimeout + ViewConfiguration.getLongPressTimeout();//超时间  长按

        pressedView = findTouchedView(downX);//手指当前按下的view

        // A disabled button, such as back with no history, is neither pressed nor allowed to clear
        // searchShownByLongPress.
        if (pressedView != null && pressedView.isEnabled()) {
            searchShownByLongPress = false;
            pressedView.setPressed(true);//处理按压发生的改变
        }

        //长按处理
        if (longPressTask == null) {
            longPressTask = new DelayedSearchTask();
        }
        // menuArea is pressed only if the setPressed call above just pressed it, so the search
        // task is posted only for an enabled menu button while the menu panel is hidden.
        if (!toolbarMenuView.isShown()) {
            if (menuArea.isPressed()) {
                menuArea.postDelayed(longPressTask, longPressTimeout);
            }
        }
    }

    /**
     * Returns true while the touch still counts as a tap. Once the finger has moved TOUCH_SLOP_DP
     * or more in either axis, the tap is cancelled for the rest of the gesture and it returns
     * false.
     */
    public boolean onTouchMove(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();

        //是否点击事件
        if (tapPending && Math.abs(downX - eventX) < DensityUtils.dp2px(activity.getApplicationContext(), TOUCH_SLOP_DP) && Math.abs(downY - eventY) < DensityUtils.dp2px(activity.getApplicationContext(), TOUCH_SLOP_DP)) {
            //触发了点击事件
            tapPending = true;
            LogUtils.d(TAG, "mToolbarBottomClick=" + tapPending);
            return true;
        } else {
            LogUtils.d(TAG, "mToolbarBottomClick=false");
            tapPending = false;
            // A drag is no long press: the pending search is dropped.
            menuArea.removeCallbacks(longPressTask);
            if (pressedView != null && pressedView.isEnabled()) {
                pressedView.setPressed(false);//处理按压发生的改变
            }
        }

        // The reference point moves only once the tap is cancelled. While the tap is pending, the
        // slop is measured from the original down point.
        downX = eventX;
        downY = eventY;
        return false;
    }

    /**
     * Unlike hideAnimated, this marks the toolbar visible at once and lets the toolbar_bottom_out
     * animation play over it.
     */
    @Override
    public void show() {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.toolbar_bottom_out);
        toolbarView.startAnimation(anim);
        toolbarView.setVisibility(View.VISIBLE);
        toolbarShown = true;
    }

    /**
     * Ends a gesture: it cancels the long-press search and, if the touch stayed a tap, clicks the
     * button under the up position, which may differ from the one pressed at touch-down.
     */
    public boolean onTouchUp(MotionEvent event) {
        menuArea.removeCallbacks(longPressTask);//移除 延迟的 Runnable

        //单击处理
        if (tapPending) {//按下到抬起期间无移动
            LogUtils.d(TAG, "performClick");

            // A tap that ends left of the back button, or past the last slot, finds no view and
            // fires no click.
            View view = findTouchedView(event.getX());
            // Statistics event "a57" is recorded for every tap made while the menu-done view is
            // not visible, even one that hits no button.
            if (menuDoneView != null && menuDoneView.getVisibility() != View.VISIBLE) {
                StatisticsHelper.onEvent("a57");
            }
            // Disabled buttons get no click. After a long press on the menu, the click arrives but
            // is ignored because searchShownByLongPress is set.
            if (view != null && view.isEnabled()) {
                onClick(view);
            }

            tapPending = false;

            if (pressedView != null && pressedView.isEnabled()) {
                pressedView.setPressed(false);//处理按压发生的改变
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the tab state and search box, then runs initViews again. That repeats every lookup
     * and listener, adds this to ConfigManager once more, and reapplies the toolbar state.
     */
    public void bindState(BrowserTabState tabState, BrowserSearchBox searchBox) {
        this.tabState = tabState;
        this.searchBox = searchBox;
        initViews();
    }

    /**
     * Sets searchShownByLongPress first, so the click at the end of the long press does not also
     * open the menu.
     */
    public void showSearch() {
        searchShownByLongPress = true;

        // On the home page, search opens over home_frame with empty text. Elsewhere it opens over
        // content_frame, prefilled with the current URL when there is one.
        if (TabViewManager.getInstance().isHomePage()) {
            if (searchFrame != null) {
                searchFrame.showSearch("", activity.findViewById(R.id.home_frame));
            }
        } else {
            if (searchFrame != null) {
                String url = TabViewManager.getInstance().getCurrentUrl();
                if (!TextUtils.isEmpty(url)) {
                    searchFrame.showSearch(url, activity.findViewById(R.id.content_frame));
                } else {
                    searchFrame.showSearch("", activity.findViewById(R.id.content_frame));
                }
            }
        }
    }

    /**
     * Only asks the layout presenter to show its areas; listeners and views stay as they are.
     */
    public void release() {
        presenter.show();
    }

    @Override
    public void onBooleanSetting(String key, boolean value) {

    }

    @Override
    public void onStringSetting(String key, String value) {

    }

    /**
     * Called by updateNavButtons with the current night-mode flag; the body is empty here.
     */
    public void onSearchModeChanged(boolean isNight) {
    }

}

/*
 * A full-window overlay that owns the menu pages, a dimmed backdrop and the extra panels opened
 * from the menu: the add-bookmark form, the eye-color panel, the no-image sheet, and the animators
 * for no-image and night mode. Every button and the backdrop route to onClick, which first closes
 * the menu and then runs the command through BrowserTabState, ConfigManager or a panel. As a
 * ConfigManager listener it plays the no-image and night-mode animations when those settings
 * change. The constructor builds the pages; init must follow before any click.
 */
package com.syderex.browser.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syderex.browser.R;
import com.syderex.browser.callback.BrowserTabState;
import com.syderex.browser.callback.SettingsListener;
import com.syderex.browser.callback.ShowHideListener;
import com.syderex.browser.common.ui.SingleChoiceDialog;
import com.syderex.browser.cropedit.CropBitmapCache;
import com.syderex.browser.cropedit.CropEditActivity;
import com.syderex.browser.download.savedpage.SavedPageConstants;
import com.syderex.browser.impl.PageActions;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.utils.FileUtils;

/**
 * The browser's main menu: two pages of buttons (ToolbarMenuFirstPage, ToolbarMenuSecondPage)
 * that slide up above the bottom toolbar. init() wires every button to the menu commands and the
 * panels they open. The shown listener speaks for the toolbar under the menu: onHide when the menu
 * opens, onShow when it closes.
 */
public class ToolbarMenuView extends FrameLayout implements View.OnClickListener, SettingsListener {
    /**
     * Ids the constructor looks up on the first page; each must exist in that page's layout, or
     * findViewById returns null and setting the listener fails. onClick switches on the same ids.
     */
    private static final int[] FIRST_PAGE_BUTTONS = {R.id.btn_add_bookmark, R.id.btn_save_web,
            R.id.btn_share, R.id.btn_favorite_history, R.id.btn_download, R.id.btn_no_img,
            R.id.btn_setting, R.id.btn_quit};
    private static final int[] SECOND_PAGE_BUTTONS = {R.id.btn_screen_shot, R.id.btn_clean_data,
            R.id.btn_night_mode, R.id.btn_fullscreen, R.id.btn_ad_block, R.id.btn_font_size,
            R.id.btn_privacy_mode, R.id.btn_eye_mode};

    /**
     * The part that slides up; the whole view is what show and hide make visible or gone.
     */
    private View menuPanel;
    private ViewPager pager;
    private ToolbarMenuFirstPage firstPage;
    private ToolbarMenuSecondPage secondPage;
    private ShowHideListener shownListener;

    /**
     * This and the fields below stay null until init runs, so init must come before any button can
     * be tapped; handleBack copes with null panels.
     */
    private Activity activity;
    private BrowserTabState tabState;
    private NightModeController.NightModeCallback nightModeCallback;
    private AddFavMenuView addFavMenuView;
    private EyeColorPanel eyeColorPanel;
    private NoImageTypeMenu noImageTypeMenu;
    private NoImageAnimator noImageAnimator;
    private NightModeController nightModeController;

    public ToolbarMenuView(Context context) {
        this(context, null);
    }

    public ToolbarMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated with this view as parent, so menu_panel, menu_pager and
        // menu_background become its children.
        LayoutInflater.from(context).inflate(R.layout.view_toolbar_menu, this);
        menuPanel = findViewById(R.id.menu_panel);
        pager = findViewById(R.id.menu_pager);
        firstPage = new ToolbarMenuFirstPage(context);
        secondPage = new ToolbarMenuSecondPage(context);
        // Both pages are built once and the adapter hands back the same objects, so their button
        // listeners survive paging.
        final View[] pages = {firstPage, secondPage};
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page views themselves serve as the adapter's keys.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // With two pages and the pager's default offscreen limit of one, both stay
                // attached once shown.
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        for (int id : FIRST_PAGE_BUTTONS) {
            firstPage.findViewById(id).setOnClickListener(this);
        }
        for (int id : SECOND_PAGE_BUTTONS) {
            secondPage.findViewById(id).setOnClickListener(this);
        }
        // A tap on the dimmed area around the panel closes the menu.
        findViewById(R.id.menu_background).setOnClickListener(this);
        // The menu starts hidden; only show makes it visible.
        setVisibility(View.GONE);
    }

    /**
     * Must run once after the activity's content view is set: it builds the panels from the views
     * of the browser layout. nightModeCallback may be null; it hears the day/night switch once the
     * animation has covered the screen.
     */
    public void init(Activity activity, BrowserTabState tabState,
                     NightModeController.NightModeCallback nightModeCallback) {
        this.activity = activity;
        this.tabState = tabState;
        this.nightModeCallback = nightModeCallback;
        // Looked up in the activity's layout, which is why init needs setContentView to have run
        // first.
        addFavMenuView = activity.findViewById(R.id.add_fav_menu_view);
        addFavMenuView.bind(new PageActions());
        addFavMenuView.setVisibility(View.GONE);
        eyeColorPanel = new EyeColorPanel(activity, tabState);
        eyeColorPanel.initViews();
        noImageTypeMenu = new NoImageTypeMenu(activity, tabState);
        noImageTypeMenu.inflateMenu();
        noImageAnimator = new NoImageAnimator(activity, this);
        noImageAnimator.bindViews();
        nightModeController = new NightModeController(activity, this);
        nightModeController.bindViews();
        // From here on setting changes arrive in onIntSetting and onBooleanSetting.
        ConfigManager.getInstance().addListener(this);
    }

    public void setShownListener(ShowHideListener listener) {
        this.shownListener = listener;
    }

    public void show() {
        ConfigManager config = ConfigManager.getInstance();
        // Every open refreshes the page states from the current config and page, since these may
        // have changed while the menu was closed.
        firstPage.updateAddBookmark();
        firstPage.updateSaveWeb();
        firstPage.updateShare();
        secondPage.updateFontSize();
        secondPage.setNightModeIcon(config.isNightMode());
        secondPage.setFullscreenIcon(config.isFullScreen());
        secondPage.setAdBlockEnabled(config.isAdBlockEnabled());
        firstPage.applyTheme(config.isNightMode());
        secondPage.applyTheme(config.isNightMode());
        // The menu always reopens on its first page, without a paging animation.
        pager.setCurrentItem(0, false);
        setVisibility(View.VISIBLE);
        menuPanel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.menu_slide_in_from_bottom));
        // The toolbar under the menu is hidden while the menu shows.
        if (shownListener != null) {
            shownListener.onHide();
        }
    }

    public void hide() {
        // The guard keeps the listener from hearing onShow when the menu is already closed.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        // Closing has no animation: the view is gone at once.
        setVisibility(View.GONE);
        if (shownListener != null) {
            shownListener.onShow();
        }
    }

    /**
     * Back key: closes whichever of the menu and its panels is open. Returns false when none was.
     */
    public boolean handleBack() {
        // Closes one thing per back press, in this order: the menu, the eye-color panel, the
        // no-image sheet, the add-bookmark form.
        if (getVisibility() == View.VISIBLE) {
            hide();
        } else if (eyeColorPanel != null && eyeColorPanel.isPanelShown()) {
            eyeColorPanel.hidePanel();
        } else if (noImageTypeMenu != null && noImageTypeMenu.isMenuShowing()) {
            noImageTypeMenu.hideMenu();
        } else if (addFavMenuView != null && addFavMenuView.getVisibility() == View.VISIBLE) {
            addFavMenuView.hideMenu();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The menu closes before every command, including a tap on the backdrop, whose id matches
        // no case and so only closes it.
        hide();
        TabViewManager tabs = TabViewManager.getInstance();
        ConfigManager config = ConfigManager.getInstance();
        switch (v.getId()) {
            case R.id.btn_add_bookmark:
                // The title is refreshed before the form opens so it shows the current page.
                addFavMenuView.refreshTitle();
                addFavMenuView.showMenu();
                break;
            case R.id.btn_save_web:
                // The current tab's title and url are handed over; SavedPageConstants does the
                // saving.
                SavedPageConstants.savePage(activity, tabs.getCurrentTitle(), tabs.getCurrentUrl());
                break;
            case R.id.btn_share:
                tabState.shareCurrentPage();
                break;
            case R.id.btn_favorite_history:
                tabState.openBookmarks();
                break;
            case R.id.btn_download:
                tabState.openDownloads();
                break;
            case R.id.btn_no_img:
                // On: one tap turns images back on. Off: the sheet asks for always or smart.
                if (config.getImgMode() != 0) {
                    tabState.setNoImageMode(0);
                } else {
                    noImageTypeMenu.showMenu();
                }
                break;
            case R.id.btn_setting:
                tabState.openSettings();
                break;
            case R.id.btn_quit:
                // The quit button opens the clear-data dialog rather than ending the app here.
                tabState.showClearDataDialog();
                break;
            case R.id.btn_screen_shot:
                CropBitmapCache.clearCachedBitmap();
                // The screenshot reaches CropEditActivity through the static CropBitmapCache, not
                // the intent; the previous bitmap is cleared before the new one is stored.
                CropBitmapCache.setCachedBitmap(FileUtils.captureScreen(activity, true, true));
                activity.startActivity(new Intent(activity, CropEditActivity.class));
                break;
            case R.id.btn_clean_data:
                tabState.clearCache();
                break;
            case R.id.btn_night_mode:
                // The animation that follows comes from onBooleanSetting when ENABLE_NIGHT_MODE is
                // reported, not from this call.
                tabState.toggleNightMode();
                break;
            case R.id.btn_fullscreen:
                // The setting is flipped in ConfigManager; the menu icon catches up on the next
                // show.
                config.setFullScreen(!config.isFullScreen());
                break;
            case R.id.btn_ad_block:
                tabState.openAdBlockSettings();
                break;
            case R.id.btn_font_size:
                showFontSizeDialog();
                break;
            case R.id.btn_privacy_mode:
                tabState.togglePrivacyMode();
                break;
            case R.id.btn_eye_mode:
                eyeColorPanel.showPanel();
                break;
        }
    }

    private void showFontSizeDialog() {
        // Opens with the stored size checked, e.g. stored 0 checks the middle row.
        SingleChoiceDialog dialog = new SingleChoiceDialog(activity);
        // Rows 0, 1 and 2 stand for the stored sizes -1, 0 and 1, as in the settings screen.
        dialog.setItems(new String[]{activity.getString(R.string.setting_font_size_min),
                activity.getString(R.string.setting_font_size_mid),
                activity.getString(R.string.setting_font_size_max)},
                ConfigManager.getInstance().getFontSize() + 1);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The inverse of the +1 above: row 0 stores -1, row 2 stores 1.
                ConfigManager.getInstance().setFontSize(position - 1);
            }
        });
        dialog.show();
    }

    @Override
    public void onIntSetting(final String key, final int value) {
        // Only ENABLE_IMG matters here, and only after init has made the animator.
        if ("ENABLE_IMG".equals(key) && noImageAnimator != null) {
            // post runs the animation on the view's UI thread in a later message, whatever thread
            // reported the change.
            post(new Runnable() {
                @Override
                public void run() {
                    NoImageAnimator.AnimationCallback done = new NoImageAnimator.AnimationCallback() {
                        @Override
                        public void onAnimationDone() {
                        }
                    };
                    // A nonzero value plays animateOn, zero plays animateOff; nothing needs doing
                    // when either ends.
                    if (value != 0) {
                        noImageAnimator.animateOn(done);
                    } else {
                        noImageAnimator.animateOff(done);
                    }
                }
            });
        }
    }

    @Override
    public void onBooleanSetting(final String key, final boolean value) {
        if ("ENABLE_NIGHT_MODE".equals(key) && nightModeController != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Wraps the callback given to init: when the screen is covered the menu pages
                    // take the new theme first, then the outer callback hears the switch.
                    NightModeController.NightModeCallback callback = new NightModeController.NightModeCallback() {
                        @Override
                        public void onModeSwitched() {
                            firstPage.applyTheme(value);
                            secondPage.applyTheme(value);
                            if (nightModeCallback != null) {
                                nightModeCallback.onModeSwitched();
                            }
                        }

                        @Override
                        public void onModeSwitchDone() {
                            if (nightModeCallback != null) {
                                nightModeCallback.onModeSwitchDone();
                            }
                        }
                    };
                    if (value) {
                        nightModeController.switchToNight(callback);
                    } else {
                        nightModeController.switchToDay(callback);
                    }
                }
            });
        }
    }

    @Override
    public void onStringSetting(String key, String value) {
    }
}

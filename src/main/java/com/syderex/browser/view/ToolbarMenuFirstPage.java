/*
 * Fills the first page of the toolbar menu with eight buttons and restyles them for private mode
 * and night mode. applyMenuItemStyle picks the icon, background and text color from the
 * private-mode flag in TabViewManager and the night-mode flag in ConfigManager, and the
 * add-bookmark, save-page and share update methods pass their own enabled and disabled icons to
 * it. applyTheme sets the top-icon alpha of those three buttons and switches the page and the
 * other five buttons between the day and night backgrounds.
 */
package com.syderex.browser.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.syderex.browser.R;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.utils.NightModeManager;

public class ToolbarMenuFirstPage extends LinearLayout {
    private TextView addBookmarkButton;
    private TextView saveWebButton;
    private TextView shareButton;
    private TextView favoriteHistoryButton;
    private TextView downloadButton;
    private TextView noImageButton;
    private TextView settingButton;
    private TextView quitButton;

    public ToolbarMenuFirstPage(Context context) {
        this(context, null);
    }

    public ToolbarMenuFirstPage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // The layout must define every id looked up below; any missing one leaves its field null
        // and the later styling calls fail.
        LayoutInflater.from(context).inflate(R.layout.toolbar_menu_first_page, this);
        setOrientation(VERTICAL);
        addBookmarkButton = findViewById(R.id.btn_add_bookmark);
        saveWebButton = findViewById(R.id.btn_save_web);
        shareButton = findViewById(R.id.btn_share);
        favoriteHistoryButton = findViewById(R.id.btn_favorite_history);
        downloadButton = findViewById(R.id.btn_download);
        noImageButton = findViewById(R.id.btn_no_img);
        settingButton = findViewById(R.id.btn_setting);
        quitButton = findViewById(R.id.btn_quit);
    }

    /**
     * Only the look changes here, not the enabled flag: in private mode the disabled icon and a
     * transparent background are used, with gray text by day or common_font_color_15 at night.
     * Outside private mode the enabled icon and the day or night selector are used, with
     * common_bg_color_1 text.
     */
    private void applyMenuItemStyle(TextView target, int enabledIcon, int disabledIcon) {
        boolean privateMode = TabViewManager.getInstance().isPrivateMode();
        boolean isNightMode = ConfigManager.getInstance().isNightMode();

        int icon = privateMode ? disabledIcon : enabledIcon;
        // Sets only the top drawable and clears the others, which is why applyTheme reads index 1
        // of getCompoundDrawables.
        target.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);

        int bgRes;
        int textColor;

        if (privateMode) {
            bgRes = R.color.transparent;
            if (!isNightMode) {
                textColor = Color.GRAY;
            } else {
                textColor = getResources().getColor(R.color.common_font_color_15);
            }
        } else {
            bgRes = isNightMode ? R.drawable.menu_item_selector_night : R.drawable.menu_item_selector;
            textColor = getResources().getColor(R.color.common_bg_color_1);
        }

        target.setBackgroundResource(bgRes);
        target.setTextColor(textColor);
    }

    public void updateAddBookmark() {
        applyMenuItemStyle(addBookmarkButton,
                R.drawable.addbookmarks,
                R.drawable.addbookmarks_disabled);
    }

    public void updateSaveWeb() {
        applyMenuItemStyle(saveWebButton,
                R.drawable.menu_web,
                R.drawable.menu_web_disable);
    }

    public void updateShare() {
        applyMenuItemStyle(shareButton,
                R.drawable.menu_share,
                R.drawable.menu_share_disable);
    }

    public void applyTheme(boolean isNightMode) {
        try {
            if (isNightMode) {
                // In night private mode each icon's alpha follows the button's current enabled
                // flag, which is set outside this class.
                if (TabViewManager.getInstance().isPrivateMode()) {
                    if (addBookmarkButton.isEnabled()) {
                        // Index 1 is the top compound drawable; if a button has none it is null,
                        // and the exception ends up in the catch below.
                        addBookmarkButton.getCompoundDrawables()[1].setAlpha(NightModeManager.maxRetries);
                    } else {
                        addBookmarkButton.getCompoundDrawables()[1].setAlpha(NightModeManager.maxColorValue);
                    }
                    if (shareButton.isEnabled()) {
                        shareButton.getCompoundDrawables()[1].setAlpha(NightModeManager.maxRetries);
                    } else {
                        shareButton.getCompoundDrawables()[1].setAlpha(NightModeManager.maxColorValue);
                    }
                    if (saveWebButton.isEnabled()) {
                        saveWebButton.getCompoundDrawables()[1].setAlpha(NightModeManager.maxRetries);
                    } else {
                        saveWebButton.getCompoundDrawables()[1].setAlpha(NightModeManager.maxColorValue);
                    }
                }

                // The three buttons styled by applyMenuItemStyle keep their own backgrounds here;
                // only the remaining five get the night selector.
                setBackgroundResource(R.color.black26);
                favoriteHistoryButton.setBackground(getResources().getDrawable(R.drawable.menu_item_selector_night));
                downloadButton.setBackground(getResources().getDrawable(R.drawable.menu_item_selector_night));
                noImageButton.setBackground(getResources().getDrawable(R.drawable.menu_item_selector_night));
                settingButton.setBackground(getResources().getDrawable(R.drawable.menu_item_selector_night));
                quitButton.setBackground(getResources().getDrawable(R.drawable.menu_item_selector_night));
            } else {
                // By day all three icons get the same alpha whatever the private mode.
                addBookmarkButton.getCompoundDrawables()[1].setAlpha(NightModeManager.maxColorValue);
                shareButton.getCompoundDrawables()[1].setAlpha(NightModeManager.maxColorValue);
                saveWebButton.getCompoundDrawables()[1].setAlpha(NightModeManager.maxColorValue);

                setBackgroundResource(R.color.white);
                favoriteHistoryButton.setBackground(getResources().getDrawable(R.drawable.menu_item_selector));
                downloadButton.setBackground(getResources().getDrawable(R.drawable.menu_item_selector));
                noImageButton.setBackground(getResources().getDrawable(R.drawable.menu_item_selector));
                settingButton.setBackground(getResources().getDrawable(R.drawable.menu_item_selector));
                quitButton.setBackground(getResources().getDrawable(R.drawable.menu_item_selector));
            }
        } catch (Throwable e) {
        }
    }
}

/*
 * Fills the second page of the toolbar menu, covering screenshot, data clearing, night mode,
 * fullscreen, ad blocking, font size, privacy and eye mode, and keeps their icons and colors in
 * line with the app state. The setters for ad blocking, night mode and fullscreen swap icons
 * according to a flag they are given, while updateFontSize sends the font-size button through
 * applyMenuItemStyle. That method reads private mode from TabViewManager and night mode from
 * ConfigManager. applyTheme switches the page and its item backgrounds between day and night and
 * adjusts the top-icon alpha of the font-size and night-mode buttons.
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

public class ToolbarMenuSecondPage extends LinearLayout {
    private TextView screenShotButton;
    private TextView cleanDataButton;
    private TextView nightModeButton;
    private TextView fullscreenButton;
    private TextView adBlockButton;
    private TextView fontSizeButton;
    private TextView privacyModeButton;
    private TextView eyeModeButton;

    public ToolbarMenuSecondPage(Context context) {
        this(context, null);
    }

    public ToolbarMenuSecondPage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.toolbar_menu_second_page, this);
        setOrientation(VERTICAL);
        // This white background holds only until applyTheme sets the white or black26 background.
        setBackgroundColor(Color.WHITE);

        initViews();
    }

    private void initViews() {
        screenShotButton = findViewById(R.id.btn_screen_shot);
        nightModeButton = findViewById(R.id.btn_night_mode);
        fullscreenButton = findViewById(R.id.btn_fullscreen);
        cleanDataButton = findViewById(R.id.btn_clean_data);
        adBlockButton = findViewById(R.id.btn_ad_block);
        fontSizeButton = findViewById(R.id.btn_font_size);
        privacyModeButton = findViewById(R.id.btn_privacy_mode);
        eyeModeButton = findViewById(R.id.btn_eye_mode);
    }

    /**
     * In private mode the disabled icon is chosen, with a transparent background and gray or
     * common_font_color_15 text. Otherwise the enabled icon is chosen, with the day or night
     * selector and common_bg_color_1 text; the button's enabled flag is not touched.
     */
    private void applyMenuItemStyle(TextView target, int enabledIcon, int disabledIcon) {
        boolean privateMode = TabViewManager.getInstance().isPrivateMode();
        int icon = privateMode ? disabledIcon : enabledIcon;

        target.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);

        boolean isDarkMode = ConfigManager.getInstance().isNightMode();
        int bgRes;
        int textColor;

        if (privateMode) {
            bgRes = R.color.transparent;
            if (!isDarkMode) {
                textColor = Color.GRAY;
            } else {
                textColor = getResources().getColor(R.color.common_font_color_15);
            }
        } else {
            bgRes = isDarkMode ? R.drawable.menu_item_selector_night : R.drawable.menu_item_selector;
            textColor = getResources().getColor(R.color.common_bg_color_1);
        }

        target.setBackgroundResource(bgRes);
        target.setTextColor(textColor);
    }

    /**
     * The text color is reset on every call, so the button is normalized whichever icon is chosen.
     */
    public void setAdBlockEnabled(boolean enabled) {
        adBlockButton.setTextColor(getResources().getColor(R.color.common_bg_color_1));
        adBlockButton
                .setCompoundDrawablesWithIntrinsicBounds(0, enabled ? R.drawable.menu_ad_block_on : R.drawable.menu_ad_block_off, 0, 0);
    }

    public void setNightModeIcon(boolean enabled) {
        // The text color is reset only when the icon is switched off; switching it on leaves the
        // color as it was.
        if (!enabled) {
            nightModeButton.setTextColor(getResources().getColor(R.color.common_bg_color_1));
            nightModeButton
                    .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_night_off, 0, 0);
        } else {
            nightModeButton
                    .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_night_on, 0, 0);
        }
    }

    public void updateFontSize() {
        applyMenuItemStyle(fontSizeButton,
                R.drawable.menu_font_size_enable,
                R.drawable.menu_font_size_disable);
    }

    public void setFullscreenIcon(boolean enabled) {
        // Mirrors setNightModeIcon: the text color is reset only in the off branch.
        if (enabled) {
            fullscreenButton
                    .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_fullscreen_open, 0, 0);
        } else {
            fullscreenButton.setTextColor(getResources().getColor(R.color.common_bg_color_1));
            fullscreenButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_fullscreen, 0, 0);
        }
    }

    public void applyTheme(boolean isNightMode) {
        try {
            if (isNightMode) {
                // In night private mode the font-size icon alpha follows the button's current
                // enabled flag, while the night-mode icon always gets the maxRetries alpha.
                if (TabViewManager.getInstance().isPrivateMode()) {
                    if (fontSizeButton.isEnabled()) {
                        fontSizeButton.getCompoundDrawables()[1].setAlpha(NightModeManager.maxRetries);
                    } else {
                        fontSizeButton.getCompoundDrawables()[1].setAlpha(NightModeManager.maxColorValue);
                    }
                    nightModeButton.getCompoundDrawables()[1].setAlpha(NightModeManager.maxRetries);
                }
                // The font-size button is left out of this loop of backgrounds because
                // applyMenuItemStyle already set its background.
                setBackgroundResource(R.color.black26);
                screenShotButton.setBackground(getResources().getDrawable(R.drawable.menu_item_selector_night));
                nightModeButton.setBackground(getResources().getDrawable(R.drawable.menu_item_selector_night));
                fullscreenButton.setBackground(getResources().getDrawable(R.drawable.menu_item_selector_night));
                cleanDataButton.setBackground(getResources().getDrawable(R.drawable.menu_item_selector_night));
                adBlockButton.setBackground(getResources().getDrawable(R.drawable.menu_item_selector_night));
                privacyModeButton.setBackground(getResources().getDrawable(R.drawable.menu_item_selector_night));
                eyeModeButton.setBackground(getResources().getDrawable(R.drawable.menu_item_selector_night));
            } else {
                // By day both icons get the maxColorValue alpha; a missing top drawable throws
                // here and the error is swallowed below, which skips the background updates that
                // follow.
                fontSizeButton.getCompoundDrawables()[1].setAlpha(NightModeManager.maxColorValue);
                nightModeButton.getCompoundDrawables()[1].setAlpha(NightModeManager.maxColorValue);

                setBackgroundResource(R.color.white);
                screenShotButton.setBackground(getResources().getDrawable(R.drawable.menu_item_selector));
                nightModeButton.setBackground(getResources().getDrawable(R.drawable.menu_item_selector));
                fullscreenButton.setBackground(getResources().getDrawable(R.drawable.menu_item_selector));
                cleanDataButton.setBackground(getResources().getDrawable(R.drawable.menu_item_selector));
                adBlockButton.setBackground(getResources().getDrawable(R.drawable.menu_item_selector));
                privacyModeButton.setBackground(getResources().getDrawable(R.drawable.menu_item_selector));
                eyeModeButton.setBackground(getResources().getDrawable(R.drawable.menu_item_selector));

            }
        } catch (Throwable e) {
        }
    }

}

/*
 * Header view inflated from a layout with a back icon, a title and a right-hand text button.
 * Screens attach their own click handling to the icon and the button, set the title by string or
 * by resource, and show or hide the button or the whole bar.
 */
package com.syderex.browser.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syderex.browser.R;

/**
 * Title bar of the app's own screens: a back icon, a title and an optional text button on the
 * right.
 */
public class CommonTitleBar extends RelativeLayout {
    private final TextView titleView;
    private final TextView settingView;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_common_title_bar, this, true);
        titleView = findViewById(R.id.common_title_text);
        settingView = findViewById(R.id.common_tv_setting);
    }

    /** Back icon; a screen that sets no listener is left on a tap. */
    public void setOnBackListener(OnClickListener listener) {
        // Only sets the listener it is given; this class attaches no other handling to the icon.
        findViewById(R.id.common_img_back).setOnClickListener(listener);
    }

    public void setOnButtonListener(OnClickListener listener) {
        settingView.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    public void setSettingTxt(int textRes) {
        settingView.setText(textRes);
    }

    public void setSettingVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden button takes up no space.
        settingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the bar. */
    public void setState(boolean enabled) {
        setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setTitleBarEnabled(boolean enabled) {
        setState(enabled);
    }

    /** Outside full screen the bar keeps clear of the status bar. */
    public void setFullScreen(boolean fullScreen) {
        // In full screen the bar stops fitting system windows and its top padding is reset to 0;
        // requestApplyInsets then makes the framework apply the insets again under the new
        // setting.
        setFitsSystemWindows(!fullScreen);
        if (fullScreen) {
            setPadding(getPaddingLeft(), 0, getPaddingRight(), getPaddingBottom());
        }
        requestApplyInsets();
    }
}

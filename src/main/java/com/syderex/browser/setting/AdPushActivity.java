/*
 * Settings screen with two switches for promotional pushes. Each switch is shown from, and written
 * straight back to, its own ConfigManager flag, and the title bar's back button closes the screen.
 */
package com.syderex.browser.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.syderex.browser.R;
import com.syderex.browser.base.ForeverBaseActivity;
import com.syderex.browser.common.ui.CommonTitleBar;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.view.switchbutton.SwitchButton;

/**
 * The two switches for promotional pushes.
 */
public class AdPushActivity extends ForeverBaseActivity implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_push);
        CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.setting_ad_push);
        titleBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SwitchButton firstSwitch = (SwitchButton) findViewById(R.id.sb_ad_push_1);
        SwitchButton secondSwitch = (SwitchButton) findViewById(R.id.sb_ad_push_2);
        // The values are set before the listeners are attached, so loading them writes nothing
        // back.
        firstSwitch.setChecked(ConfigManager.getInstance().isAdPushButton1Enabled());
        secondSwitch.setChecked(ConfigManager.getInstance().isAdPushButton2Enabled());
        firstSwitch.setOnCheckedChangeListener(this);
        secondSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only these two switches have this listener, so any switch other than the first is the
        // second. Every change is stored at once, without comparing it to the stored value.
        if (buttonView.getId() == R.id.sb_ad_push_1) {
            ConfigManager.getInstance().setAdPushButton1Enabled(isChecked);
        } else {
            ConfigManager.getInstance().setAdPushButton2Enabled(isChecked);
        }
    }
}
